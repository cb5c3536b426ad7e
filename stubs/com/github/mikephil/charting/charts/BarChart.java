// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls,
// under the real names. A chart here is a plain renderer: it keeps what it is given and draws
// plain bars and lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/** Draws each entry as a plain bar in its x slot. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        this.mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.mDrawValueAboveBar = enabled;
    }

    private boolean isHighlighted(int dataSetIndex, int xIndex) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() == dataSetIndex && h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float slot = slotWidth(content);
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            BarDataSet set = mData.getDataSets().get(i);
            float half = slot * (1f - set.getBarSpace()) / 2f;
            for (BarEntry e : set.getYVals()) {
                float x = xPos(content, e.getXIndex());
                float top = yPos(content, e.getVal());
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(x - half, content.top, x + half, content.bottom, mPaint);
                }
                mPaint.setColor(isHighlighted(i, e.getXIndex()) ? set.getHighLightColor() : set.getColor());
                canvas.drawRect(x - half, top, x + half, content.bottom, mPaint);
                drawValue(canvas, e, i, x, mDrawValueAboveBar ? top : top + mData.getValueTextSize() + 4f);
            }
        }
    }
}
