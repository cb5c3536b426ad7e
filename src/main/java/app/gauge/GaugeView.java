/*
 * Draws a circular gauge: a gradient progress arc over a background arc, evenly spaced tick marks,
 * a formatted value, and optional top and bottom labels. setValue animates animatedFraction toward
 * value/maxValue with a ValueAnimator, and GaugeUpdateListener writes each frame back and
 * invalidates the view. onDraw reads that fraction on each pass. onSizeChanged derives radius,
 * center, arc bounds and text baselines from the measured size and stroke width, then rebuilds the
 * sweep shader, so those fields stay zero until the first layout. maxValue, strokeWidth,
 * sweepAngle, tickInterval and labelOffsetFactor come from outside this class and get no defaults
 * here.
 */
package app.gauge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import app.util.AppUtils;

public class GaugeView extends View {
    public static final String TAG = "GaugeView";
    public float animatedFraction;
    public ValueAnimator animator;
    public float bottomTextBaseline;
    public CharSequence bottomText;
    public Paint bottomTextPaint;
    public Point center;
    public int defaultSize;
    public int[] gradientColors;
    public float labelOffsetFactor;
    public float maxValue;
    public float radius;
    public float startAngle;
    public float strokeWidth;
    public float sweepAngle;
    public float topTextBaseline;
    public CharSequence topText;
    public TextPaint topTextPaint;
    public long animationDuration;
    public Paint progressPaint;
    public Paint tickPaint;
    public RectF arcBounds;
    public Paint backgroundPaint;
    public int tickInterval;


    public float valueBaseline;
    public Paint valuePaint;


    public String valueFormat;


    public float value;

    public GaugeView(Context context) {
        super(context);
        center = new Point();
        arcBounds = new RectF();
        progressPaint = new Paint();
        backgroundPaint = new Paint();
        tickPaint = new Paint();
        valuePaint = new Paint();
        topTextPaint = new TextPaint();
        bottomTextPaint = new Paint();
        valueFormat = "%.0f";
    }

    /**
     * @return y coordinate offset to align the center of text to the center of text view
     */
    public final float textCenterOffset(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this shifts a baseline down until the glyphs
        // sit centered on a given y. Example: ascent -30 and descent 8 give (30 - 8) / 2 = 11.
        return (Math.abs(fm.ascent) - fm.descent) / 2f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw progress arc
        float sweepAngle = this.sweepAngle * animatedFraction;
        canvas.save();
        // Rotating the canvas by startAngle lets both arcs start at angle 0 in the rotated frame.
        canvas.rotate(startAngle, center.x, center.y);
        // The background covers only the unfilled remainder, from the end of the progress arc to
        // the end of the sweep, so the two strokes never overlap.
        canvas.drawArc(arcBounds, sweepAngle, this.sweepAngle - sweepAngle, false, backgroundPaint);
        canvas.drawArc(arcBounds, 0, sweepAngle, false, progressPaint);
        canvas.restore();
        // draw ticks
        int numberOfTicks = (int) (this.sweepAngle / tickInterval);
        canvas.save();
        canvas.rotate(startAngle, center.x, center.y);
        for (int i = 0; i <= numberOfTicks; ++i) {
            // Each tick is a radial segment from radius out to radius + strokeWidth along the
            // rotated x-axis, matching the stroke's band. Rotating by tickInterval after each tick
            // places the next one.
            canvas.drawLine(center.x + radius, center.y, center.x + radius + strokeWidth, center.y, tickPaint);
            canvas.rotate(tickInterval, center.x, center.y);
        }
        canvas.restore();
        // draw value and labels
        canvas.drawText(String.format(valueFormat, value), center.x, valueBaseline, valuePaint);
        if (bottomText != null) {
            canvas.drawText(bottomText.toString(), center.x, bottomTextBaseline, bottomTextPaint);
        }
        if (topText != null) {
            canvas.drawText(topText.toString(), center.x, topTextBaseline, topTextPaint);
        }
    }

    // to animate the progress view to indicate the value
    public void setValue(float value) {
        // The field keeps the raw value for the text, while the local copy is clamped so the
        // target fraction is at most 1. Example: value 75 with maxValue 100 gives to = 0.75.
        this.value = value;
        if (value > maxValue) {
            value = maxValue;
        }
        // Starting from the current fraction makes a change during an animation continue from
        // where the arc is now rather than from zero. Cancelling the old animator stops two
        // animators from writing the fraction at once.
        float from = animatedFraction;
        float to = value / maxValue;
        long duration = animationDuration;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new GaugeUpdateListener(this));
        animator.start();
    }

    /**
     * Static so GaugeUpdateListener can set the fraction; it returns the value it stored.
     */
    public static float setAnimatedFraction(GaugeView gauge, float animatedFraction) {
        gauge.animatedFraction = animatedFraction;
        return animatedFraction;
    }

    public final void updateShader() {
        // The gradient is centered on the gauge center, and the null positions spread the colors
        // evenly around the circle. Because it depends on center, onSizeChanged rebuilds it. The
        // arcs are drawn on a rotated canvas, so the gradient turns with startAngle too.
        SweepGradient sweepGradient = new SweepGradient(center.x, center.y, gradientColors, null);
        progressPaint.setShader(sweepGradient);
    }

    // these getters/setters should be self-explanatory
    public int[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        updateShader();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // defaultSize is the preferred size on both axes, passed with each measure spec to
        // AppUtils.resolveMeasuredSize.
        int preferredWidth = AppUtils.resolveMeasuredSize(widthMeasureSpec, defaultSize);
        int preferredHeight = AppUtils.resolveMeasuredSize(heightMeasureSpec, defaultSize);
        setMeasuredDimension(preferredWidth, preferredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged: w = " + w + "; h = " + h + "; oldw = " + oldw + "; oldh = " + oldh);
        // The radius is half the smaller inner dimension after removing padding and a stroke width
        // on each side; strokeWidth is truncated to int and the division is integer. Example: a
        // 300 x 400 view with no padding and stroke 20 gives min(260, 360) / 2 = 130.
        radius = (Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - ((int) strokeWidth) * 2,
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - ((int) strokeWidth) * 2)) / 2;
        center.x = getMeasuredWidth() / 2;
        center.y = getMeasuredHeight() / 2;
        // Android strokes an arc centered on its oval, so placing the oval half a stroke beyond
        // the radius puts the stroke between radius and radius + strokeWidth, the same band the
        // ticks use.
        arcBounds.left = center.x - radius - strokeWidth / 2f;
        arcBounds.top = center.y - radius - strokeWidth / 2f;
        arcBounds.right = center.x + radius + strokeWidth / 2f;
        arcBounds.bottom = center.y + radius + strokeWidth / 2f;
        valueBaseline = center.y + textCenterOffset(valuePaint);
        // Labels sit labelOffsetFactor times the radius above and below center. Example: radius
        // 130 and factor 0.5 put them 65 px away.
        topTextBaseline = center.y - radius * labelOffsetFactor + textCenterOffset(topTextPaint);
        bottomTextBaseline = center.y + radius * labelOffsetFactor + textCenterOffset(bottomTextPaint);
        updateShader();
    }
}
