/*
 * Robolectric tests of the quiet-period screen, which keeps a start-end range in one string under
 * ref_key_do_not_disturb_period and two silence switches under keys of their own. open builds the
 * screen for that key and text reads a label. pick sets the time picker of the dialog the activity
 * last opened and confirms it. Every test begins from FakeWatch.freshApp. One test seeds today's
 * row in the break-reminder database first and checks that a new range rewrites the hours from the
 * current one onward.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.BreakReminder;
import app.data.BreakReminderDao;
import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.model.MyTimePicker;

@RunWith(RobolectricTestRunner.class)
public class PreferenceBreakReminderActivityTest {
    private static final String KEY = "ref_key_do_not_disturb_period";
    private Application app;

    @Before
    public void freshStores() {
        app = FakeWatch.freshApp();
    }

    private PreferenceBreakReminderActivity open() {
        return Robolectric.buildActivity(PreferenceBreakReminderActivity.class,
                new Intent(app, PreferenceBreakReminderActivity.class).putExtra("ref_key", KEY)).setup().get();
    }

    private static String text(PreferenceBreakReminderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both the start and end rows reuse the activity's timePickerDialog and timePicker fields, so
     * a row must be clicked before this is called. Idling afterwards runs the work the positive
     * button posted before the caller checks labels and storage.
     */
    private static void pick(PreferenceBreakReminderActivity activity, int hour, int minute) {
        AlertDialog dialog = activity.timePickerDialog;
        assertTrue(dialog.isShowing());
        MyTimePicker picker = activity.timePicker;
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingTheStartTimeStoresItBeforeTheEndAndShowsItPadded() {
        PreferenceBreakReminderActivity activity = open();
        // With nothing stored the range defaults to 21:00 to 08:00.
        assertEquals("21:00", text(activity, R.id.tvStartTime));
        assertEquals("08:00", text(activity, R.id.tvEndTime));

        activity.findViewById(R.id.layoutStartTime).performClick();
        // The dialog opens at the hour currently shown for the start.
        assertEquals(21, (int) activity.timePicker.getHour());
        pick(activity, 22, 5);
        // The stored start is unpadded, "22:5", while its label pads to "22:05"; the end keeps its
        // default text "08:00".
        assertEquals("22:5-08:00", SettingsStore.getString(KEY, null));
        assertEquals("22:05", text(activity, R.id.tvStartTime));

        activity.findViewById(R.id.layoutEndTime).performClick();
        assertEquals(8, (int) activity.timePicker.getHour());
        pick(activity, 6, 30);
        // The end is stored unpadded too, "6:30", and the start part stays as it was.
        assertEquals("22:5-6:30", SettingsStore.getString(KEY, null));
        assertEquals("06:30", text(activity, R.id.tvEndTime));

        // a screen opened later shows the stored range
        PreferenceBreakReminderActivity again = open();
        assertEquals("22:05", text(again, R.id.tvStartTime));
        assertEquals("06:30", text(again, R.id.tvEndTime));
    }

    @Test
    public void theSilenceSwitchesStoreTheirOwnKeys() {
        PreferenceBreakReminderActivity activity = open();
        Switch vibrate = activity.findViewById(R.id.switch_br_silence_vibrate);
        Switch ring = activity.findViewById(R.id.switch_br_silence_ring);
        vibrate.performClick();
        assertTrue(SettingsStore.getBoolean("ref_key_br_silence_vibrate", false));
        assertEquals(false, SettingsStore.getBoolean("ref_key_br_silence_ringing", false));
        ring.performClick();
        vibrate.performClick();
        assertTrue(SettingsStore.getBoolean("ref_key_br_silence_ringing", false));
        // Each switch changes only its own key. The default here is true, so reading false proves
        // a stored false and not a missing key.
        assertEquals(false, SettingsStore.getBoolean("ref_key_br_silence_vibrate", true));
        assertTrue(((Switch) open().findViewById(R.id.switch_br_silence_ring)).isChecked());
    }

    @Test
    public void aNewQuietPeriodRewritesTheRestOfTodaysRecord() {
        // now is taken before the fields are cleared, so it holds the current hour of the day.
        Calendar midnight = Calendar.getInstance();
        int now = midnight.get(Calendar.HOUR_OF_DAY);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Seeds today's row with every hour at level 9, except hour 23 at level 1.
        int[] levels = new int[24];
        Arrays.fill(levels, 9);
        levels[23] = 1;
        BreakReminderDao dao = new BreakReminderDao(app);
        dao.insertReminder(midnight.getTimeInMillis(), levels);
        dao.database.close();

        PreferenceBreakReminderActivity activity = open();
        activity.findViewById(R.id.layoutStartTime).performClick();
        // Together with the end picked next, the range covers the whole day, 0:00 to 23:59.
        pick(activity, 0, 0);
        activity.findViewById(R.id.layoutEndTime).performClick();
        pick(activity, 23, 59);

        dao = new BreakReminderDao(app);
        BreakReminder row = dao.findReminder(midnight.getTimeInMillis());
        dao.database.close();
        for (int h = 0; h < 24; h++) {
            // Hour 23 is checked first, so it expects 1 even during hour 23; hours from now onward
            // expect 2 and earlier ones keep 9. At 14:00, for example, hours 0-13 read 9, hours
            // 14-22 read 2 and hour 23 reads 1.
            assertEquals("hour " + h, h == 23 ? 1 : h >= now ? 2 : 9, row.hourLevels[h]);
        }
    }
}
