/*
 * Passes every touch on the pager to the fragment's gestureDetector and returns whether it
 * consumed the event, which is how flings reach StepsMonthSwipeListener.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public class StepsMonthTouchListener implements View.OnTouchListener
{
	public final StepsMonthFragment fragment;

	public StepsMonthTouchListener(StepsMonthFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return fragment.gestureDetector.onTouchEvent(event);
	}
}
