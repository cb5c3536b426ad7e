/*
 * Robolectric tests of StepsActivity and the record screen it opens, using the StepsTestRows
 * helpers imported statically: fresh before and done after each test, step to insert a record and
 * return the value matched against the id extra, and db, noon, find and bars to build and read
 * data. start builds the activity and idles the main looper so work posted during setup runs
 * before the views are checked. The tests cover list order and click-through, reloading on a
 * matching data broadcast, delete-all and sync, and the sums shown in the week and year chart
 * tabs.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.pridador.imovementwatch.StepsTestRows.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.MonthChartFragment;
import app.ui.WeekReportFragment;

@RunWith(RobolectricTestRunner.class)
public class StepsActivityTest {

    @Before
    public void setUp() {
        fresh();
    }

    /**
     * JUnit runs this even when an assertion fails, so done is always paired with the fresh call
     * above.
     */
    @After
    public void tearDown() {
        done();
    }

    private static StepsActivity start() {
        StepsActivity a = Robolectric.setupActivity(StepsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestRecordFirstAndRowOpensThatRecord() {
        long now = System.currentTimeMillis();
        step(now - 2 * 86400000L, 1200, 600, 0.84, 40);
        // One record is two days old and this one an hour old, so this one must be row 0.
        long newest = step(now - 3600000L, 3456, 1800, 2.5, 120);
        StepsActivity a = start();

        ListView list = a.findViewById(R.id.item_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("3456", text(row, R.id.txtSteps));
        assertEquals("2.50", text(row, R.id.txtDistances));

        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(StepsItemActivity.class.getName(), started.getComponent().getClassName());
        // -1 is only the default for a missing extra; the row click must carry the newest record's
        // id.
        assertEquals(newest, started.getLongExtra("id", -1));

        StepsItemActivity item = Robolectric.buildActivity(StepsItemActivity.class, started).setup().get();
        View root = item.findViewById(android.R.id.content);
        assertEquals("3456", text(root, R.id.txtSteps));
        assertEquals("2.50", text(root, R.id.txtDistances));
        // The 1800 passed to step shows as 30 elapsed minutes, 1800 / 60, and 2.5 is shown with
        // two decimals as "2.50".
        assertEquals("30", text(root, R.id.tvElapseMinute));
        assertEquals("120", text(root, R.id.tvCalories));
    }

    @Test
    public void recordBroadcastReloadsTheList() {
        StepsActivity a = start();
        ListView list = a.findViewById(R.id.item_list);
        assertEquals(0, list.getAdapter().getCount());
        step(System.currentTimeMillis(), 500, 300, 0.35, 20);

        // A data broadcast for another characteristic must not reload, even though a new row
        // already exists; only the 0000ffa4 broadcast below brings it into the list.
        Intent other = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC", "0000ffa3-0000-1000-8000-00805f9b34fb")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", new byte[]{5});
        a.sendBroadcast(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        Intent record = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC", "0000ffa4-0000-1000-8000-00805f9b34fb")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", new byte[]{1});
        a.sendBroadcast(record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void deleteAllEmptiesTheTableAndSyncWithoutWatchSaysNotConnected() {
        step(System.currentTimeMillis(), 800, 400, 0.56, 30);
        StepsActivity a = start();

        shadowOf(a).clickMenuItem(R.id.menu_deleteAll);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete-all empties the steps table itself, not only the list's adapter.
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "steps"));
        assertEquals(0, ((ListView) a.findViewById(R.id.item_list)).getAdapter().getCount());

        // With no watch connected, sync only shows the not-connected toast.
        shadowOf(a).clickMenuItem(R.id.menu_sync);
        assertEquals(a.getString(R.string.device_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekTabSumsStepsPerWeekOfMonthAndYearTabPerMonth() {
        int m = Calendar.getInstance().get(Calendar.MONTH);
        // The other month is five months on, wrapping past December by % 12, so it never falls in
        // the current month.
        int other = (m + 5) % 12;
        step(noon(m, 1), 100, 600, 0.1, 5);
        step(noon(m, 2), 50, 600, 0.1, 5);
        // Days 1, 2, 10 and 22 land in weeks 1, 1, 2 and 4 of the month, and weeks 3 and 5 stay
        // empty.
        step(noon(m, 10), 700, 600, 0.5, 20);
        step(noon(m, 22), 400, 600, 0.3, 10);
        step(noon(other, 5), 900, 600, 0.6, 30);
        StepsActivity a = start();
        TabLayout tabs = a.findViewById(R.id.tabs);

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        WeekReportFragment week = find(a.getSupportFragmentManager(), WeekReportFragment.class);
        // Steps per week: 100 + 50 = 150 in week 1, 700 in week 2, 400 in week 4.
        assertEquals(Arrays.asList(150f, 700f, 0f, 400f, 0f), bars(week, R.id.chart_container3));
        // Distance adds up the same way, 0.1 + 0.1 = 0.2 in week 1; in the speed bars week 2's 0.5
        // km in 600 s gives 3 km/h and week 4's 0.3 km gives 1.8.
        assertEquals(Arrays.asList(0.2f, 0.5f, 0f, 0.3f, 0f), bars(week, R.id.chart_container1));
        // Mean of each record's km/h: 0.1 km in 600 s is 0.6 km/h.
        assertEquals(Arrays.asList(0.6f, 3f, 0f, 1.8f, 0f), bars(week, R.id.chart_container2));

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        MonthChartFragment year = find(a.getSupportFragmentManager(), MonthChartFragment.class);
        List<Float> months = bars(year, R.id.chart_container3);
        // One bar per month: 100 + 50 + 700 + 400 = 1250 in the current month and 900 in the
        // other; the 2150 total shows that no third month holds steps.
        assertEquals(12, months.size());
        assertEquals(1250f, months.get(m), 0f);
        assertEquals(900f, months.get(other), 0f);
        assertEquals(2150f, months.stream().reduce(0f, Float::sum), 0f);
    }

    @Test
    public void emptyMonthStillNumbersItsWeeks() {
        StepsActivity a = start();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        WeekReportFragment week = find(a.getSupportFragmentManager(), WeekReportFragment.class);
        BarChart chart = week.getView().findViewById(R.id.chart_container3);

        // With no records the chart still labels weeks 1 to 5, with a blank label at each end,
        // seven x values for five zero bars.
        assertEquals(Arrays.asList("", "1", "2", "3", "4", "5", ""), chart.getData().getXVals());
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f), bars(week, R.id.chart_container3));
    }
}
