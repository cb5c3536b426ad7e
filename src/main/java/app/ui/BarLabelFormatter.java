/*
 * Formats bar value labels as whole numbers rounded down; the fragment passed to the constructor
 * is ignored.
 */
package app.ui;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class BarLabelFormatter implements ValueFormatter {
    public BarLabelFormatter(StepsDayFragment fragment) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Floor then cast: 12.9 gives "12", -0.5 gives "-1".
        return String.valueOf((long) Math.floor(value));
    }
}
