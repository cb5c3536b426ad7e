/*
 * Seeds break_reminder rows for days of the current month and for one other month, opens the
 * break-reminder screen, and reads the bar values on the week and year tabs. A clock column counts
 * as a break only when it holds 1, so the bars should count only those columns.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.pridador.imovementwatch.StepsTestRows.*;

import android.content.ContentValues;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.pridador.imovementwatch.BreakReminderActivity;
import tw.com.pridador.imovementwatch.R;

@RunWith(RobolectricTestRunner.class)
public class BreakWeekReportFragmentTest {

    @Before
    public void setUp() {
        fresh();
    }

    @After
    public void tearDown() {
        done();
    }

    /** A break_reminder day with the given hours set to 1 and hour 20 set to 2 (not a break). */
    private static void breaks(long date, int... hours) {
        ContentValues v = new ContentValues();
        v.put("_date", date);
        for (int h = 0; h < 24; h++) v.put("clock" + h, h == 20 ? 2 : 0);
        for (int h : hours) v.put("clock" + h, 1);
        db().insert("break_reminder", null, v);
    }

    private static long midnightOf(int month, int day) {
        // noon comes from the statically imported test rows; subtracting 12 hours gives that day's
        // midnight.
        return noon(month, day) - 12 * 3600000L;
    }

    @Test
    public void weekTabCountsBreaksPerSevenDaysAndYearTabPerMonth() {
        int m = Calendar.getInstance().get(Calendar.MONTH);
        // Adding 7 modulo 12 always gives a different month; for example, month 6 pairs with month
        // 1.
        int other = (m + 7) % 12;
        breaks(midnightOf(m, 1), 3, 15);
        breaks(midnightOf(m, 7), 9);
        breaks(midnightOf(m, 8), 10, 11, 12);
        breaks(midnightOf(m, 28));
        breaks(midnightOf(other, 3), 8);
        BreakReminderActivity a = Robolectric.setupActivity(BreakReminderActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = a.findViewById(R.id.tabs);

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        BreakWeekReportFragment weeks = find(a.getSupportFragmentManager(), BreakWeekReportFragment.class);
        List<Float> perWeek = bars(weeks, R.id.chartContainer);
        // Days 1-7, 8-14, 15-21 and 22-28 make four spans, and a 29th day or later opens a fifth.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) > 28 ? 5 : 4, perWeek.size());
        // Days 1 and 7 give 2 + 1 = 3 breaks, day 8 gives 3, and day 28 has none; hour 20's value
        // of 2 is not counted.
        assertEquals(List.of(3f, 3f, 0f, 0f), perWeek.subList(0, 4));

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        BreakReportFragment year = find(a.getSupportFragmentManager(), BreakReportFragment.class);
        List<Float> perMonth = bars(year, R.id.chartContainer);
        assertEquals(12, perMonth.size());
        // This month totals 2 + 1 + 3 + 0 = 6, and the other month has one break.
        assertEquals(6f, perMonth.get(m), 0f);
        assertEquals(1f, perMonth.get(other), 0f);
    }
}
