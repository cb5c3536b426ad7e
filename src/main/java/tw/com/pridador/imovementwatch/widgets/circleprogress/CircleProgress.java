/*
 * Draws a full light-grey ring, and over it a red arc that starts at 12 o'clock and sweeps
 * clockwise by animatedValue percent of the circle, capped at 100. The static setter only stores
 * the value, and the ring changes on the next onDraw.
 */
package tw.com.pridador.imovementwatch.widgets.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the animated value, out of 100.
 */
public class CircleProgress extends View {
    public float animatedValue;
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(12f);
    }

    /** Sets the value shown (0 to 100); the caller redraws. */
    public static void setAnimatedValue(CircleProgress view, float value) {
        view.animatedValue = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by half the 12 px stroke, because a stroke is centred on the oval's
        // edge and would otherwise be clipped at the view border.
        float inset = ringPaint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0f, 360f, false, ringPaint);
        ringPaint.setColor(Color.RED);
        // -90 degrees is the top, so a value of 25 gives a 90 degree sweep ending at 3 o'clock.
        // Values above 100 still draw a single full ring.
        canvas.drawArc(bounds, -90f, 360f * Math.min(animatedValue, 100f) / 100f, false, ringPaint);
    }
}
