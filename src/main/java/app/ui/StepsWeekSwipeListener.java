/*
 * On a horizontal fling, moves StepsWeekFragment's month range one month forward or back, but only
 * when the steps table has rows beyond the new boundary. Every callback except onFling does
 * nothing and returns false. onFling shifts one bound and counts matching rows. It then either
 * undoes the shift or moves the other bound and replaces page 0 of the adapter. In both cases it
 * sets a slide animation on the pager.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Calendar;

import app.data.DatabaseHelper;
import tw.com.pridador.imovementwatch.R;

public class StepsWeekSwipeListener implements GestureDetector.OnGestureListener {
    public final StepsWeekFragment fragment;

    public StepsWeekSwipeListener(StepsWeekFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        Animation a;
        Cursor c;
        boolean hasData;
        // Any row at or after the new start keeps the move, even one several months later, so
        // empty months in between can still be reached.
        if (e1.getX() > e2.getX()) { // next month, kept only if later steps exist
            a = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.fragment_in_from_right);
            fragment.startDate.add(Calendar.MONTH, 1);
            String[] args = {String.format("%d", (fragment.startDate.getTimeInMillis()))};
            SQLiteDatabase db = DatabaseHelper.getDatabase(fragment.getActivity());
            c = db.rawQuery("SELECT COUNT(*) FROM steps WHERE " + "date_time >= ? ", args);
            hasData = false;
            if(c.moveToNext()) {
                hasData = (c.getInt(0) > 0);
            }
            c.close();

            if (!hasData) {
                // Undoes the shift so that both bounds stay on the month already shown.
                fragment.startDate.add(Calendar.MONTH, -1);
            } else {
                fragment.endDate.add(Calendar.MONTH, 1);
                // add(MONTH) keeps the day number where the new month allows it, so an end on day
                // 30 moved into a 31-day month must be pushed to day 31.
                fragment.endDate.set(Calendar.DAY_OF_MONTH, fragment.endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                fragment.adapter.replacePage(0, fragment.startDate, fragment.endDate);
            }
            db.close();
        } else { // previous month, kept only if earlier steps exist
            a = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.fragment_in_from_left);
            fragment.endDate.add(Calendar.MONTH, -1);
            fragment.endDate.set(Calendar.DAY_OF_MONTH, fragment.endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            // Rows are counted against the new end in milliseconds, bound as a decimal string.
            String[] args = {String.format("%d", (fragment.endDate.getTimeInMillis()))};

            SQLiteDatabase db = DatabaseHelper.getDatabase(fragment.getActivity());
            c = db.rawQuery("SELECT COUNT(*) FROM steps WHERE " + "date_time <= ?", args);
            hasData = false;
            if(c.moveToNext()) {
                hasData = (c.getInt(0) > 0);
            }
            c.close();

            if (!hasData) {
                // Restoring the end needs the same last-day reset: a 31st moved back into a 30-day
                // month becomes the 30th and would stay there after adding the month again.
                fragment.endDate.add(Calendar.MONTH, 1);
                fragment.endDate.set(Calendar.DAY_OF_MONTH, fragment.endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                fragment.startDate.add(Calendar.MONTH, -1);
                fragment.adapter.replacePage(0, fragment.startDate, fragment.endDate);
            }
            db.close();
        }
        fragment.pager.setAnimation(a);

        return false;
    }
}
