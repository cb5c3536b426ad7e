// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls,
// under the real names. A chart here is a plain renderer: it keeps what it is given and draws
// plain bars and lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** Draws each data set as a plain line through its entries, with a circle at each. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            LineDataSet set = mData.getDataSets().get(i);
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            // Entries are joined by straight segments in list order. The library's renderer can
            // also draw cubic curves, which this stub does not offer.
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                float x = xPos(content, e.getXIndex());
                float y = yPos(content, e.getVal());
                if (j == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xPos(content, entries.get(entries.size() - 1).getXIndex()), content.bottom);
                fill.lineTo(xPos(content, entries.get(0).getXIndex()), content.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth());
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                float x = xPos(content, e.getXIndex());
                float y = yPos(content, e.getVal());
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleSize(), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleSize() / 2f, mPaint);
                }
                drawValue(canvas, e, i, x, y - set.getCircleSize());
            }
        }
    }
}
