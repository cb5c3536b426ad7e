package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the week report pager's touches to WeekBrowseFragment's gesture detector.
 */
public class WeekTouchListener implements View.OnTouchListener {
    public final WeekBrowseFragment host;

    public WeekTouchListener(WeekBrowseFragment host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touch is consumed only when the gesture detector consumes it; otherwise the pager
        // handles it.
        return host.gestureDetector.onTouchEvent(event);
    }
}
