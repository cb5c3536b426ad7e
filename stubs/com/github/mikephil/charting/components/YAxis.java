// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls,
// under the real names. A chart here is a plain renderer: it keeps what it is given and draws
// plain bars and lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private int labelCount = 6;
    private boolean forceLabels = false;
    private YAxisValueFormatter valueFormatter;
    private float customAxisMax = Float.NaN;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setValueFormatter(YAxisValueFormatter f) {
        this.valueFormatter = f;
    }

    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMaxValue(float max) {
        this.customAxisMax = max;
    }

    /** Lets the chart compute the maximum from its data again. */
    public void resetAxisMaxValue() {
        this.customAxisMax = Float.NaN;
    }

    public float getAxisMaxValue() {
        return customAxisMax;
    }

    public void setPosition(YAxisLabelPosition pos) {
        this.position = pos;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }
}
