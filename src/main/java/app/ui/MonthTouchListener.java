/*
 * Passes every touch on the year pager to the host's gestureDetector and returns the detector's
 * result, which decides whether the pager still handles the event itself.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public class MonthTouchListener implements View.OnTouchListener {

	public final MonthBrowseFragment host;

	public MonthTouchListener(MonthBrowseFragment host)
	{
		this.host = host;
	}

	@Override
	public boolean onTouch (View v, MotionEvent event)
	{
		return this.host.gestureDetector.onTouchEvent(event);
	}
}
