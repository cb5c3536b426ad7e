/*
 * Turns a fling on the year report into a move of one year, but only to a year that has
 * break-reminder rows. The host's startDate and endDate are shifted first, and a COUNT query
 * checks that range. If the count is zero the shift is undone; otherwise page 0 of the host
 * adapter is replaced with the new range. Every callback returns false.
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

public class MonthSwipeGestureListener implements GestureDetector.OnGestureListener
{
    public final MonthBrowseFragment host;

    public MonthSwipeGestureListener(MonthBrowseFragment host)
    {
        this.host = host;
    }

    @Override
    public boolean onDown (MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // A null event ends the fling with no change.
        if (e1 == null || e2 == null)
            return false;

        Cursor c = null;
        int recordC;
        String[] args = new String[2];
        SQLiteDatabase database;

        Animation viewPagerAnimRes;

        // A finger moving right to left, e.g. from x 600 to x 100, goes to the next year; equal x
        // values fall through to the previous-year branch.
        if (e1.getX() > e2.getX())
        {// Swipe to LEFT
            viewPagerAnimRes = AnimationUtils.loadAnimation(host.getContext(), R.anim.fragment_in_from_right);
            host.startDate.add(Calendar.YEAR, 1);
            host.endDate.add(Calendar.YEAR, 1);

            // The millisecond bounds are bound as decimal strings to the two placeholders, and
            // BETWEEN includes both ends.
            args[0] = String.format("%d", host.startDate.getTimeInMillis());
            args[1] = String.format("%d", host.endDate.getTimeInMillis());

            database = DatabaseHelper.getDatabase(host.getActivity());

            c = database.rawQuery("SELECT " + "COUNT(*)" + " FROM " + "break_reminder" + " WHERE " + "_date"
                            + " between ? " + " and ?",
                    args);

            recordC = 0;

            // COUNT(*) gives one row, so the loop reads it once; recordC stays 0 if no row comes
            // back.
            while (c.moveToNext())
                recordC = c.getInt(0);

            c.close();

            // no records in that year: step back
            if (recordC <= 0)
            {
                host.startDate.add(Calendar.YEAR, -1);
                host.endDate.add(Calendar.YEAR, -1);
            }

            else host.adapter.replacePage(0, host.startDate, host.endDate);
        }

        else
        {// Swipe to RIGHT
            // Going back mirrors the forward branch, with the shift and its undo reversed.
            viewPagerAnimRes = AnimationUtils.loadAnimation(host.getContext(), R.anim.fragment_in_from_left);
            host.startDate.add(Calendar.YEAR, -1);
            host.endDate.add(Calendar.YEAR, -1);

            args[0] = String.format("%d", host.startDate.getTimeInMillis());
            args[1] = String.format("%d", host.endDate.getTimeInMillis());
            database = DatabaseHelper.getDatabase(host.getActivity());

            c = database.rawQuery("SELECT " + "COUNT(*)" + " FROM " + "break_reminder" + " WHERE " + "_date"
                            + " between ? " + " and ?",
                    args);

            recordC = 0;

            while (c.moveToNext())
                recordC = c.getInt(0);

            c.close();

            // no records in that year: step back
            if (recordC <= 0)
            {
                host.startDate.add(Calendar.YEAR, 1);
                host.endDate.add(Calendar.YEAR, 1);
            }

            else host.adapter.replacePage(0, host.startDate, host.endDate);
        }

        // Both branches open the database, so this single close covers either path.
        database.close();

        // The animation is chosen by swipe direction, even when the year did not change.
        host.viewPager.setAnimation(viewPagerAnimRes);

        return false;
    }

    @Override
    public void onLongPress (MotionEvent e)
    {
    }

    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress (MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp (MotionEvent e)
    {
        return false;
    }
}
