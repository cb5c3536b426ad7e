/*
 * Feeds each frame of a ValueAnimator into a CircleProgress: the animated Float is stored through
 * CircleProgress.setAnimatedValue, then the view is invalidated so it redraws with that value.
 */
package app.progress.anim;

import android.animation.ValueAnimator;

import tw.com.pridador.imovementwatch.widgets.circleprogress.CircleProgress;

public class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircleProgress progress;

    public ProgressAnimatorListener(CircleProgress circleProgress) {
        this.progress = circleProgress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        CircleProgress.setAnimatedValue(this.progress, (Float) animation.getAnimatedValue());
        this.progress.invalidate();
    }
}
