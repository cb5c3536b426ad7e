/*
 * Relays each frame of a value animator to a gauge view: it copies the animated float into the
 * gauge's fraction, then invalidates the view so onDraw repaints the arc at that fraction.
 */
package app.gauge;

import android.animation.ValueAnimator;

public class GaugeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final GaugeView gauge;

    public GaugeUpdateListener(GaugeView gauge) {
        this.gauge = gauge;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        GaugeView.setAnimatedFraction(this.gauge, ((Float) valueAnimator.getAnimatedValue()).floatValue());
        this.gauge.invalidate();
    }
}
