/*
 * Gesture listener for StepsMonthFragment that acts only on flings. A fling shifts the fragment's
 * shared startDate and endDate one year and counts rows of the steps table in the new range. If
 * that year has rows, the pager page is replaced; otherwise the dates are moved back. The other
 * callbacks do nothing, and onFling returns false.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.data.DatabaseHelper;

import java.util.Calendar;

import tw.com.pridador.imovementwatch.R;

public class StepsMonthSwipeListener implements GestureDetector.OnGestureListener
{
	public final StepsMonthFragment fragment;

	public StepsMonthSwipeListener(StepsMonthFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onDown(MotionEvent event)
	{
		return false;
	}

	// Moves the shown period one year forward or back; the move is undone when that year has no steps.
	@Override
	public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float arg2, float arg3)
	{

		// If either event is null, nothing changes.
		if (firstEvent != null
			&& secondEvent != null)
		{
			Animation animation;
			SQLiteDatabase database;

			// A start x greater than the end x means the finger moved left, which goes to the next
			// year with the from-right animation.
			if (firstEvent.getX() > secondEvent.getX())
			{
				animation = AnimationUtils.loadAnimation(
					fragment.getContext(),
					R.anim.fragment_in_from_right);
				fragment.startDate.add(Calendar.YEAR,
					1);
				fragment.endDate.add(Calendar.YEAR,
					1);

				// BETWEEN gets start then end, both inclusive.
				String startMillis = String.format("%d",
					fragment.startDate.getTimeInMillis()),
					endMillis = String.format("%d",
						fragment.endDate.getTimeInMillis());
				// From year Y, for example, the bounds become 1 January of Y+1 at 00:00:00.000
				// through 31 December of Y+1 at 23:59:59.999, passed as decimal millisecond
				// strings.
				String query = "SELECT COUNT(*) FROM steps WHERE "
					+ "date_time between ?  and ?";

				int rowCount;
				{
					database = DatabaseHelper.getDatabase(fragment.getActivity());
					Cursor cursor = database.rawQuery(query, new String[] {startMillis, endMillis});

					// COUNT(*) without GROUP BY returns one row; the else branch only covers a
					// cursor with no row.
					if (cursor.moveToNext())
					{
						rowCount = cursor.getInt(0);
					}
					else
					{
						rowCount = 0;
					}

					cursor.close();
				}

				// A year with no rows rolls both dates back, so the fragment's range again matches
				// the page still shown.
				if (rowCount > 0)
				{
					fragment.pagerAdapter.replacePage(0,
						fragment.startDate,
						fragment.endDate);
				}
				else
				{
					fragment.startDate.add(Calendar.YEAR,
						-1);
					fragment.endDate.add(Calendar.YEAR,
						-1);
				}
			}
			else
			{
				// Any other fling, including one with equal x, mirrors the branch above: it goes
				// back a year with the from-left animation.
				animation = AnimationUtils.loadAnimation(
					fragment.getContext(),
					R.anim.fragment_in_from_left);
				fragment.startDate.add(Calendar.YEAR,
					-1);
				fragment.endDate.add(Calendar.YEAR,
					-1);

				String startMillis = String.format("%d",
					fragment.startDate.getTimeInMillis()),
					endMillis = String.format("%d",
						fragment.endDate.getTimeInMillis());
				String query = "SELECT COUNT(*) FROM steps WHERE "
					+ "date_time between ?  and ?";

				int rowCount;
				{
					database = DatabaseHelper.getDatabase(fragment.getActivity());
					Cursor cursor = database.rawQuery(query, new String[] {startMillis, endMillis});

					if (cursor.moveToNext())
					{
						rowCount = cursor.getInt(0);
					}
					else
					{
						rowCount = 0;
					}

					cursor.close();
				}

				if (rowCount > 0)
				{
					fragment.pagerAdapter.replacePage(0,
						fragment.startDate,
						fragment.endDate);
				}
				else
				{
					fragment.startDate.add(Calendar.YEAR,
						1);
					fragment.endDate.add(Calendar.YEAR,
						1);
				}
			}
			// The handle opened in either branch is closed once the page decision is made, and the
			// animation is set on the pager last.
			database.close();
			fragment.viewPager.setAnimation(animation);
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0)
	{

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		return false;
	}

}
