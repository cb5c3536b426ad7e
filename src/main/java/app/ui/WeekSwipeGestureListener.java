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

/**
 * Turns a horizontal fling on the break report pager into a one-month move of WeekBrowseFragment's
 * range; the move is kept only if break_reminder rows exist in the new month.
 */
public class WeekSwipeGestureListener implements GestureDetector.OnGestureListener {
    public final WeekBrowseFragment host;

    public WeekSwipeGestureListener(WeekBrowseFragment host) {
        this.host = host;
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
        Animation animation;
        int step;
        if (e1.getX() > e2.getX()) { // swipe to left: next month
            animation = AnimationUtils.loadAnimation(host.getContext(), R.anim.fragment_in_from_right);
            step = 1;
        } else { // swipe to right: previous month
            animation = AnimationUtils.loadAnimation(host.getContext(), R.anim.fragment_in_from_left);
            step = -1;
        }
        host.startDate.add(Calendar.MONTH, step);
        host.endDate.add(Calendar.MONTH, step);
        // Adding a month keeps the day number, so the end is re-pinned to the month's last day.
        host.endDate.set(Calendar.DAY_OF_MONTH, host.endDate.getActualMaximum(Calendar.DAY_OF_MONTH));

        String[] args = {String.valueOf(host.startDate.getTimeInMillis()),
                String.valueOf(host.endDate.getTimeInMillis())};
        SQLiteDatabase database = DatabaseHelper.getDatabase(host.getActivity());
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM break_reminder WHERE _date between ? and ?", args);
        int recordCount = 0;
        while (c.moveToNext()) {
            recordCount = c.getInt(0);
        }
        c.close();

        if (recordCount <= 0) {
            // no records in that month: step back
            host.startDate.add(Calendar.MONTH, -step);
            host.endDate.add(Calendar.MONTH, -step);
            host.endDate.set(Calendar.DAY_OF_MONTH, host.endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            host.adapter.replacePage(0, host.startDate, host.endDate);
        }
        host.viewPager.setAnimation(animation);
        return false;
    }
}
