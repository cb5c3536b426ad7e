/*
 * Robolectric tests for BreakReminderAlarm. They cover applying a 4-byte hour bitmask from the
 * watch to today's break_reminder row, counting marked hours, and building the 24-hour
 * do-not-disturb schedule from ref_key_do_not_disturb_period. Each test starts from
 * FakeWatch.freshApp, and today() reads the row back through BreakReminderDao, keyed by local
 * midnight. Expected levels are 2 for quiet hours, 0 or 1 for filled hours depending on the bit,
 * and 9 for hours not yet filled.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class BreakReminderAlarmTest {
    private Application app;

    @Before
    public void freshStores() {
        app = FakeWatch.freshApp();
    }

    /**
     * The key of today's row is midnight in the default time zone.
     */
    private static Calendar todayMidnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private int[] today() {
        BreakReminderDao dao = new BreakReminderDao(app);
        BreakReminder row = dao.findReminder(todayMidnight().getTimeInMillis());
        dao.database.close();
        return row.hourLevels;
    }

    /**
     * These default quiet hours, 0 to 7 and 21 to 23, are the same ones the second test expects
     * when no period is stored.
     */
    private static boolean quiet(int hour) {
        return hour < 8 || hour >= 21;
    }

    @Test
    public void aPackedScheduleFromTheWatchFillsTodaysRowUpToNow() {
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // all bits 0: hours up to now are 0 outside the quiet hours; the running hour stays
        // unset unless it is the last hour of the day
        BreakReminderAlarm.applyReminderSchedule(new byte[] {0, 0, 0, 0});
        int[] levels = today();
        for (int h = 0; h < 24; h++) {
            // At now = 10, hours 0-7 and 21-23 are 2, hours 8-9 are 0, and hours 10-20 are 9.
            int expected = quiet(h) ? 2 : h < now || (h == now && now == 23) ? 0 : 9;
            assertEquals("hour " + h, expected, levels[h]);
        }
        // bits for hours 0-23 set, least significant byte first: the stored 0s turn to 1
        BreakReminderAlarm.applyReminderSchedule(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, 0});
        levels = today();
        for (int h = 0; h < 24; h++) {
            // With the bits set, the running hour is filled as 1 as well, so every non-quiet hour
            // up to and including now becomes 1.
            assertEquals("hour " + h, quiet(h) ? 2 : h <= now ? 1 : 9, levels[h]);
        }
        // Counts the non-quiet hours marked 1. At now = 10 this is 10 - 7 = 3 (hours 8, 9 and 10);
        // it is 0 before 8 and stays at 13 from 20 onward.
        assertEquals(Math.max(0, Math.min(now, 20) - 7), BreakReminderAlarm.countMarkedHours(levels));
    }

    @Test
    public void theDoNotDisturbPeriodMarksWholeHoursWrappingPastMidnight() {
        int[] expected = new int[24];
        Arrays.fill(expected, 9);
        // With no stored period, the default marks hours 0-7 and 21-23.
        Arrays.fill(expected, 0, 8, 2);
        Arrays.fill(expected, 21, 24, 2);
        assertArrayEquals(expected, BreakReminderAlarm.buildDoNotDisturbSchedule());

        // "12:30-14:0" marks hours 12 and 13: the start hour counts even though it begins at :30,
        // and the end hour is not included.
        SettingsStore.putString("ref_key_do_not_disturb_period", "12:30-14:0");
        Arrays.fill(expected, 9);
        Arrays.fill(expected, 12, 14, 2);
        assertArrayEquals(expected, BreakReminderAlarm.buildDoNotDisturbSchedule());

        // An equal start and end gives no quiet hours at all, not a full day.
        SettingsStore.putString("ref_key_do_not_disturb_period", "22:00-22:00");
        Arrays.fill(expected, 9);
        assertArrayEquals(expected, BreakReminderAlarm.buildDoNotDisturbSchedule());
    }
}
