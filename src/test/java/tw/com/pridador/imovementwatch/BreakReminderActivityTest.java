/*
 * Checks the break-reminder screens against rows written straight into BreakReminderDao.
 * BreakReminderActivity shows the stored days with month headers and switching tab titles, and
 * BreakReminderItemActivity shows one row per hour plus reward rows for runs of zero-level hours.
 * Each day is stored as 24 hourly levels keyed by its local midnight in ms, and that key travels
 * to the detail screen as the id extra. A fresh application is taken before each test, then the
 * tests read adapter items or inflated row views.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.BreakReminderDao;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class BreakReminderActivityTest {
    private Application app;

    @Before
    public void freshStores() {
        app = FakeWatch.freshApp();
    }

    /**
     * Local midnight of the date with a 1-based month; clear() zeroes the time fields, so the
     * value equals the key the list passes as the id extra.
     */
    static long day(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, date);
        return c.getTimeInMillis();
    }

    private void insert(long date, int[] levels) {
        BreakReminderDao dao = new BreakReminderDao(app);
        dao.insertReminder(date, levels);
        // The dao's database is closed once the day is written, before the activities open it.
        dao.database.close();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each adapter item is a string of the form level;text, collected here in list order.
     */
    private static String[] rows(BreakReminderItemActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listBreakReminderItem)).getAdapter();
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (String) adapter.getItem(i);
        }
        return rows;
    }

    @Test
    public void listsStoredDaysNewestFirstAndATapOpensTheDayWithItsHours() {
        // Level 9 shows as "(no data)"; hours 10 and 11 at level 1 give this day "Reminders: 2".
        int[] march = new int[24];
        Arrays.fill(march, 9);
        march[10] = 1;
        march[11] = 1;
        march[12] = 0;
        insert(day(2024, 3, 5), march);
        int[] april = new int[24];
        april[9] = 1;
        insert(day(2024, 4, 2), april);
        insert(day(2024, 4, 1), new int[24]);

        BreakReminderActivity activity = Robolectric.setupActivity(BreakReminderActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listBreakReminder);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        // Newest first: row 0 is 2024-04-02 and carries the month header, row 1 (2024-04-01) is in
        // the same month and has no header view, and row 2 starts March and gets one.
        View first = adapter.getView(0, null, list);
        assertEquals("02", text(first, R.id.txtDate));
        assertEquals("Reminders: 1", text(first, R.id.txtRecord));
        assertEquals("2024/04", text(first, R.id.item_with_header));
        assertEquals(null, adapter.getView(1, null, list).findViewById(R.id.item_with_header));
        View third = adapter.getView(2, null, list);
        assertEquals("2024/03", text(third, R.id.item_with_header));
        assertEquals("Reminders: 2", text(third, R.id.txtRecord));

        TextView title = activity.findViewById(R.id.action_bar_title);
        assertEquals("Break record", title.getText().toString());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Weekly report", title.getText().toString());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 2 is the March day, so its key must arrive as the id extra.
        shadowOf(list).performItemClick(2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BreakReminderItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(day(2024, 3, 5), started.getLongExtra("id", 0));

        BreakReminderItemActivity detail = Robolectric.buildActivity(BreakReminderItemActivity.class, started).setup().get();
        assertEquals("2024/03/05", ((TextView) detail.findViewById(R.id.tvDate)).getText().toString());
        String[] rows = rows(detail);
        assertEquals(24, rows.length);
        // A no-data hour keeps level 9 and gets "(no data)" after its period.
        assertEquals("9;00:00~01:00 (no data)", rows[0]);
        assertEquals("1;10:00~11:00", rows[10]);
        assertEquals("0;12:00~13:00", rows[12]);
    }

    @Test
    public void aPastDayEarnsA3HourRewardPerThreeMovedHoursAndAn8HourRewardPerRun() {
        int[] levels = new int[24];
        levels[8] = 1;
        Arrays.fill(levels, 17, 24, 2);
        // Hour 8 at level 1 splits the zero hours into two runs of eight, 0–7 and 9–16; hours
        // 17–23 are at level 2.
        insert(day(2024, 1, 10), levels);

        BreakReminderItemActivity detail = Robolectric.buildActivity(BreakReminderItemActivity.class,
                new Intent(app, BreakReminderItemActivity.class).putExtra("id", day(2024, 1, 10))).setup().get();
        String[] rows = rows(detail);
        // hours 0-7 and 9-16 are two runs of eight 0s: two 3-hour rewards in each, one 8-hour
        // reward for each at the top
        assertEquals(24 + 4 + 2, rows.length);
        assertTrue(rows[0].startsWith("8;") && rows[1].startsWith("8;"));
        // The two 8-hour rewards at rows 0 and 1 push hour 0 to row 2, so hour 2 is row 4 and the
        // first 3-hour reward, after hours 0–2, is row 5.
        assertEquals("0;02:00~03:00", rows[4]);
        assertEquals("3;Well done: 3 hours without a reminder", rows[5]);
        assertEquals("2;23:00~24:00", rows[rows.length - 1]);
        ListView list = detail.findViewById(R.id.listBreakReminderItem);
        int[] icons = {R.drawable.reward_8hours, R.drawable.reminders_green, R.drawable.reward_3hours, R.drawable.reminders_off};
        // Checks an 8-hour reward, a level-0 hour, a 3-hour reward and the last hour at level 2
        // against their icons.
        int[] at = {0, 2, 5, rows.length - 1};
        for (int i = 0; i < at.length; i++) {
            View row = list.getAdapter().getView(at[i], null, list);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ivReminders)).getDrawable()).getCreatedFromResId());
        }
        // The period view shows the text without the level; prefix.
        assertEquals("23:00~24:00", text(list.getAdapter().getView(rows.length - 1, null, list), R.id.txtPeriod));
    }
}
