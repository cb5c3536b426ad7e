/*
 * Checks the screen that shows one day's step totals and that day's list of step records. The rows
 * are written straight into the database through StepsTestRows. Each test resets the app's statics
 * with fresh() before it runs and clears settings and the database with done() after, so rows and
 * a unit setting never carry into the next test. A new date goes through the real date dialog:
 * pick clicks the date text, confirms the dialog and drains the main looper, after which the
 * totals, the list and selectedDate all reflect the picked day.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.pridador.imovementwatch.StepsTestRows.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class StepsActivityTodayTest {

    /**
     * Captured when JUnit builds the instance for each test, before the test body changes the
     * default, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        fresh();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        done();
    }

    private static void pick(StepsActivityToday a, int year, int month, int day) {
        a.dateText.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, as Calendar gives them and DatePickerDialog expects.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that confirming the dialog posted to the main looper, so the asserts see
        // the picked day and not the old one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void showsTheDaysTotalsAndRecordsAndAPickedDateReloadsBoth() {
        // One hour in milliseconds, used to place records at 08:00 and 10:00 today and at 09:00
        // yesterday.
        long hour = 3600000L;
        // The totals come from the all-day table, so today shows 2000 steps and yesterday 5000.
        allDay(midnight(0), 2000, null);
        allDay(midnight(-1), 5000, null);
        step(midnight(0) + 8 * hour, 300, 600, 0.21, 10);
        step(midnight(0) + 10 * hour, 1700, 5400, 1.19, 50);
        step(midnight(-1) + 9 * hour, 5000, 3600, 3.5, 160);
        StepsActivityToday a = Robolectric.setupActivity(StepsActivityToday.class);

        // No profile: 0.0007 km and 46.5 x 0.0007 kcal per step.
        assertEquals("2,000", text(a.stepsText));
        // 2000 steps x 0.0007 km gives 1.40 km, and 1.40 x 46.5 gives 65.1 kcal, shown as "65".
        assertEquals("1.40", text(a.distanceText));
        assertEquals("65", text(a.caloriesText));
        ListView list = a.findViewById(R.id.item_list);
        // Both of today's records are listed, and yesterday's is not.
        assertEquals(2, list.getAdapter().getCount());
        // The first row is the later 1700-step record; its 5400 elapsed seconds show as 1 hour and
        // 30 minutes.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1700", text(first.findViewById(R.id.tvSteps)));
        assertEquals("1", text(first.findViewById(R.id.tvElapseHour)));
        assertEquals("30", text(first.findViewById(R.id.tvElapseMinute)));

        // Splits yesterday's midnight into the year, the zero-based month and the day that the
        // dialog takes.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(midnight(-1));
        pick(a, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // The picked date is kept as that day's local midnight.
        assertEquals(midnight(-1), a.selectedDate);
        assertEquals("5,000", text(a.stepsText));
        // The same adapter now holds only yesterday's single record.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5000", text(list.getAdapter().getView(0, null, list).findViewById(R.id.tvSteps)));
    }

    @Test
    public void tappingTheDaysStepsOpensTheDayWeekAndMonthPages() {
        StepsActivityToday a = Robolectric.setupActivity(StepsActivityToday.class);
        // The shadow records the started intent instead of launching the page, so no rows are
        // needed.
        a.stepsText.performClick();
        assertEquals(StepsAllDayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imperialUnitShowsMiles() {
        // Stored before setupActivity so the first load already uses miles.
        SettingsStore.preferences.edit().putString("ref_key_unit", "Imperial").commit();
        allDay(midnight(0), 2000, null);
        StepsActivityToday a = Robolectric.setupActivity(StepsActivityToday.class);

        // 2000 x 0.0007 gives 1.40 km, and 1.40 / 1.609 gives about 0.87 miles.
        assertEquals("0.87", text(a.distanceText));
        assertEquals(a.getString(R.string.steps_distance_unit_mi), text(a.distanceUnitText));
    }

    @Test
    public void theShortDayOfTheClockChangeListsOnlyItsOwnRecords() {
        // In this zone the day picked below lasts 23 hours, because the clocks go forward on it.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, 29, 23, 30);
        // This record falls at 23:30 on the short day.
        step(c.getTimeInMillis(), 400, 600, 0.28, 15);
        c.set(2026, Calendar.MARCH, 30, 0, 30);
        // This record falls at 00:30 on the next day. The short day's midnight plus a fixed 24
        // hours would reach 01:00 on that next day and take this record in too, so the end of the
        // day has to follow the calendar.
        step(c.getTimeInMillis(), 900, 600, 0.63, 30);
        StepsActivityToday a = Robolectric.setupActivity(StepsActivityToday.class);

        pick(a, 2026, Calendar.MARCH, 29);
        ListView list = a.findViewById(R.id.item_list);
        // Only the short day's 400-step record is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("400", text(list.getAdapter().getView(0, null, list).findViewById(R.id.tvSteps)));
    }
}
