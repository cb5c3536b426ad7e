/*
 * Checks the activity that holds the day, week and month step pages. Its fragments are found with
 * StepsTestRows.find and its charts are read with bars. Rows go into the all-day table, with an
 * optional 48-byte hourly array built by hours. Dates change through the activity's date dialog
 * followed by a main-looper drain, and tab switches are followed by a drain as well. Each test
 * restores the default time zone and locale it may have changed, and done() clears the rows and
 * settings.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.pridador.imovementwatch.StepsTestRows.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.SettingsStore;
import app.ui.StepsDayFragment;
import app.ui.StepsPeriodFragment;

@RunWith(RobolectricTestRunner.class)
public class StepsAllDayActivityTest {

    /**
     * Captured per test instance before a test changes the default zone, and restored in tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Captured and restored in the same way as zone, for the test that switches to another locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        fresh();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
        done();
    }

    /**
     * Returns local midnight of a zero-based month and day in a fixed year, in whatever default
     * zone is set at the call. The spring test calls it only after switching to Berlin.
     */
    private static long berlinMidnight(int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, month, day);
        return c.getTimeInMillis();
    }

    /** 48 bytes, two per hour, high byte first. */
    private static byte[] hours(int... hourValuePairs) {
        byte[] b = new byte[48];
        // The arguments come in (hour, value) pairs, and any hour that is not named stays at zero.
        for (int i = 0; i < hourValuePairs.length; i += 2) {
            // Hour h fills bytes 2h and 2h+1. For example, 300 at hour 13 puts 300 >> 8 = 1 in
            // byte 26 and 300 & 0xFF = 44 in byte 27, because the cast keeps only the low eight
            // bits.
            b[2 * hourValuePairs[i]] = (byte) (hourValuePairs[i + 1] >> 8);
            b[2 * hourValuePairs[i] + 1] = (byte) hourValuePairs[i + 1];
        }
        return b;
    }

    private static void pick(StepsAllDayActivity a, long day) {
        a.findViewById(R.id.tvDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the reload that the confirmation posted, so the charts and text hold the picked
        // day.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dayPageShowsStepsAndFourBarsAndPickedDatesMoveTheRanges() {
        // The pairs give each six-hour quarter its own sum: hour 1 gives 100, hours 6 and 7 give
        // 50 + 150 = 200, hour 13 gives 300 and hour 23 gives 400.
        allDay(midnight(0), 1000, hours(1, 100, 6, 50, 7, 150, 13, 300, 23, 400));
        // This row holds 2500 steps at hour 9, which falls in the second quarter.
        allDay(midnight(-3), 2500, hours(9, 2500));
        StepsAllDayActivity a = Robolectric.setupActivity(StepsAllDayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        StepsDayFragment day = find(a.getSupportFragmentManager(), StepsDayFragment.class);
        TextView count = day.getView().findViewById(R.id.textView1);
        assertEquals("1,000", count.getText().toString());
        // The day chart has four bars, each summing six of the 24 hourly values.
        assertEquals(Arrays.asList(100f, 200f, 300f, 400f), bars(day, R.id.barChart1));

        pick(a, midnight(-3));
        assertEquals(midnight(-3), a.getSelectedDate());
        // The same TextView updates in place, so the day fragment is reused for the new date.
        assertEquals("2,500", count.getText().toString());
        // For the earlier day, only the second quarter has steps.
        assertEquals(Arrays.asList(0f, 2500f, 0f, 0f), bars(day, R.id.barChart1));

        TabLayout tabs = a.findViewById(R.id.tabs);
        // Tab index 1 is the week page.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking today after the switch moves the week's range as well.
        pick(a, midnight(0));
        StepsPeriodFragment week = find(a.getSupportFragmentManager(), StepsPeriodFragment.class);
        List<Float> days = bars(week, R.id.barchart_report);
        // There are seven bars: the picked day is the last, and the six days before it come first.
        assertEquals(7, days.size());
        // Today's 1000 steps land on bar 6, and the row from three days back lands on bar 6 - 3 =
        // 3.
        assertEquals(Arrays.asList(0f, 0f, 0f, 2500f, 0f, 0f, 1000f), days);
    }

    @Test
    public void weekAcrossTheSpringClockChangeKeepsEachDayOnItsBar() {
        // In Berlin, the week ending on the picked day contains the 23-hour day of the spring
        // clock change.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        allDay(berlinMidnight(Calendar.MARCH, 25), 1000, null);
        allDay(berlinMidnight(Calendar.MARCH, 30), 2000, null);
        allDay(berlinMidnight(Calendar.MARCH, 31), 3000, null);
        StepsAllDayActivity a = Robolectric.setupActivity(StepsAllDayActivity.class);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        pick(a, berlinMidnight(Calendar.MARCH, 31));
        StepsPeriodFragment week = find(a.getSupportFragmentManager(), StepsPeriodFragment.class);
        // The row from six days before the picked day stays on bar 0, and the row from the day
        // before lands on bar 5, even though one day between them lasts only 23 hours.
        assertEquals(Arrays.asList(1000f, 0f, 0f, 0f, 0f, 2000f, 3000f), bars(week, R.id.barchart_report));
    }

    @Test
    public void dayAndWeekPagesFindTheirRowsUnderALocaleWithOtherDigits() {
        // Under this locale the default number formatting uses non-ASCII digits, and both pages
        // must still show their rows.
        Locale.setDefault(new Locale("fa"));
        allDay(midnight(0), 1000, hours(1, 100, 23, 400));
        StepsAllDayActivity a = Robolectric.setupActivity(StepsAllDayActivity.class);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        StepsDayFragment day = find(a.getSupportFragmentManager(), StepsDayFragment.class);
        // Hours 1 and 23 fill only the first and the last quarter.
        assertEquals(Arrays.asList(100f, 0f, 0f, 400f), bars(day, R.id.barChart1));
        StepsPeriodFragment week = find(a.getSupportFragmentManager(), StepsPeriodFragment.class);
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 1000f), bars(week, R.id.barchart_report));
    }

    @Test
    public void dayDistanceIsInMetresOrInMiles() {
        allDay(midnight(0), 2000, null);
        StepsAllDayActivity a = Robolectric.setupActivity(StepsAllDayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        StepsDayFragment day = find(a.getSupportFragmentManager(), StepsDayFragment.class);
        TextView distance = day.getView().findViewById(R.id.textView2);
        TextView unit = day.getView().findViewById(R.id.tvDistanceUnit);
        // No profile: 0.0007 km per step.
        assertEquals("1,400", distance.getText().toString());
        assertEquals(a.getString(R.string.activity_steps_distance_unit_m), unit.getText().toString());

        // The setting is stored after the first load, so it takes effect only when the page
        // reloads.
        SettingsStore.preferences.edit().putString("ref_key_unit", "Imperial").commit();
        // Picking the same day again reloads the page under the new unit.
        pick(a, midnight(0));
        // 1.4 km is about 0.87 miles.
        assertEquals("0.87", distance.getText().toString());
        assertEquals(a.getString(R.string.steps_distance_unit_mi), unit.getText().toString());
    }
}
