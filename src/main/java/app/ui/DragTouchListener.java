/*
 * Passes every touch on the view to StepsWeekFragment's gestureDetector and returns its result, so
 * events it does not consume still reach the view's own handling.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {
    public final StepsWeekFragment owner;
    public DragTouchListener(StepsWeekFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (owner.gestureDetector.onTouchEvent(event))
            return true;
        else
            return false;
    }

}
