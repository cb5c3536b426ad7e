// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls,
// under the real names. A chart here is a plain renderer: it keeps what it is given and draws
// plain bars and lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

/** A chart with an x axis of labelled slots and a left and a right y axis starting at zero. */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDrawGridBackground = true;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.#");

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.mPinchZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.mDrawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** The area the data is drawn in: the view less its padding, legend and axis labels. */
    protected RectF contentRect() {
        float legendSpace = mLegend.isEnabled() ? mLegend.getTextSize() * 2f : 0f;
        boolean legendAbove = mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_LEFT;
        // A fixed 36 dp is reserved for outside y-axis labels, whereas MPAndroidChart measures the
        // label text to size this offset.
        float axisWidth = Utils.convertDpToPixel(36f);
        float left = getPaddingLeft() + (mAxisLeft.isEnabled()
                && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? axisWidth : 0f);
        float right = getWidth() - getPaddingRight() - (mAxisRight.isEnabled()
                && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART ? axisWidth : 0f);
        float top = getPaddingTop() + (legendAbove ? legendSpace : 0f) + Utils.convertDpToPixel(8f);
        float bottom = getHeight() - getPaddingBottom() - (legendAbove ? 0f : legendSpace)
                - (mXAxis.isEnabled() ? mXAxis.getTextSize() * 2f : 0f);
        RectF r = mViewPortHandler.getContentRect();
        r.set(left, top, Math.max(left, right), Math.max(top, bottom));
        return r;
    }

    /** The width of one x slot; x index i is drawn at the centre of slot i. */
    protected float slotWidth(RectF content) {
        int count = mData == null ? 0 : mData.getXVals().size();
        return content.width() / Math.max(count, 1);
    }

    protected float xPos(RectF content, int xIndex) {
        return content.left + (xIndex + 0.5f) * slotWidth(content);
    }

    /** The value at the top of the y axes: the custom maximum, else the data maximum. */
    protected float yMax() {
        float max = mAxisLeft.getAxisMaxValue();
        if (Float.isNaN(max)) {
            // Without a custom maximum, the axis ends exactly at the data maximum; MPAndroidChart
            // adds a default 10% space above it.
            max = mData.getYMax();
        }
        return max > 0f ? max : 1f;
    }

    protected float yPos(RectF content, float value) {
        return content.bottom - value / yMax() * content.height();
    }

    @Override
    protected int getXIndexAt(float x) {
        RectF content = contentRect();
        return (int) Math.floor((x - content.left) / slotWidth(content));
    }

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        RectF content = contentRect();
        drawYAxis(canvas, content, mAxisLeft, true);
        drawYAxis(canvas, content, mAxisRight, false);
        drawXAxis(canvas, content);
        drawData(canvas, content);
        drawLegend(canvas, content);
        drawMarker(canvas, content);
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = Math.max(axis.getLabelCount(), 2);
        mPaint.setTextSize(axis.getTextSize());
        mPaint.setTypeface(axis.getTypeface());
        mPaint.setStrokeWidth(1f);
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        mPaint.setTextAlign(left == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float x = left ? (inside ? content.left : content.left - 4f) : (inside ? content.right : content.right + 4f);
        for (int i = 0; i < count; i++) {
            // Labels are spaced evenly from zero to the maximum, whereas MPAndroidChart rounds the
            // step to a readable interval, so its labels can differ.
            float value = yMax() * i / (count - 1);
            float y = yPos(content, value);
            if (left && axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
            String text = axis.getValueFormatter() != null
                    ? axis.getValueFormatter().getFormattedValue(value, axis)
                    : mDefaultFormat.format(value);
            mPaint.setColor(axis.getTextColor());
            canvas.drawText(text, x, y - axis.getYOffset() / 2f, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            float lx = left ? content.left : content.right;
            canvas.drawLine(lx, content.top, lx, content.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(mXAxis.getAxisLineColor());
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        mPaint.setTextSize(mXAxis.getTextSize());
        mPaint.setTypeface(mXAxis.getTypeface());
        mPaint.setTextAlign(Paint.Align.CENTER);
        List<String> labels = mData.getXVals();
        int step = mXAxis.getSpaceBetweenLabels() + 1;
        for (int i = 0; i < labels.size(); i += step) {
            float x = xPos(content, i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
            mPaint.setColor(mXAxis.getTextColor());
            canvas.drawText(labels.get(i), x, content.bottom + mXAxis.getTextSize() * 1.5f, mPaint);
        }
    }

    private void drawLegend(Canvas canvas, RectF content) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float size = mLegend.getFormSize();
        float y = mLegend.getPosition() == Legend.LegendPosition.ABOVE_CHART_LEFT
                ? getPaddingTop() + mLegend.getTextSize()
                : getHeight() - getPaddingBottom() - mLegend.getTextSize() / 2f;
        float x = content.left;
        mPaint.setTextSize(mLegend.getTextSize());
        mPaint.setTypeface(mLegend.getTypeface());
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                mPaint.setStrokeWidth(Utils.convertDpToPixel(3f));
                canvas.drawLine(x, y - size / 2f, x + size, y - size / 2f, mPaint);
            } else {
                canvas.drawRect(x, y - size, x + size, y, mPaint);
            }
            x += size + mLegend.getXEntrySpace() / 2f;
            String label = set.getLabel() == null ? "" : set.getLabel();
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, x, y, mPaint);
            x += mPaint.measureText(label) + mLegend.getXEntrySpace();
        }
    }

    private void drawMarker(Canvas canvas, RectF content) {
        if (mMarkerView == null || mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() >= mData.getDataSets().size()) {
                continue;
            }
            Entry e = mData.getDataSets().get(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
            if (e == null) {
                continue;
            }
            mMarkerView.refreshContent(e, h);
            mMarkerView.draw(canvas, xPos(content, h.getXIndex()), yPos(content, e.getVal()));
        }
    }

    /** Draws each entry's value text above the given point, through the data's formatter. */
    protected void drawValue(Canvas canvas, Entry e, int dataSetIndex, float x, float y) {
        if (!mData.isDrawValuesEnabled()) {
            return;
        }
        String text = mData.getValueFormatter() != null
                ? mData.getValueFormatter().getFormattedValue(e.getVal(), e, dataSetIndex, mViewPortHandler)
                : mDefaultFormat.format(e.getVal());
        mPaint.setTextSize(mData.getValueTextSize());
        mPaint.setTypeface(mData.getValueTypeface());
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Value text is always black here; MPAndroidChart takes the colour from the data set's
        // value text colour.
        mPaint.setColor(Color.BLACK);
        canvas.drawText(text, x, y - 4f, mPaint);
    }
}
