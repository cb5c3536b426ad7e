/*
 * Robolectric tests of the alarm-clock screen, opened with a ref_key extra naming the preference
 * it edits. The screen loads that key's stored string, such as "6:45;1,0,1,1,1,1,0", into a
 * TimePicker and seven weekday toggles and writes it back on pause. With a FakeWatch connected,
 * the pause also sends the time and a weekday byte to the watch, which the test reads from the
 * fake's recorded writes.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.data.SettingsStore;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class PreferenceAlarmClockActivityTest {
    /**
     * Key of the first alarm; the second alarm's key must stay independent of it.
     */
    private static final String ALARM1 = "ref_key_notify_alarm1_clock";

    private static ActivityController<PreferenceAlarmClockActivity> open(String key) {
        return Robolectric.buildActivity(PreferenceAlarmClockActivity.class,
                new Intent(MyApplication.instance, PreferenceAlarmClockActivity.class).putExtra("ref_key", key)).setup();
    }

    @Test
    public void settingTheAlarmStoresItOnPauseAndSendsItToTheConnectedWatch() {
        FakeWatch watch = new FakeWatch().connect();
        // Drops the writes made while connecting, so lastWrite below only sees what the alarm
        // screen sent.
        watch.writes.clear();
        SettingsStore.putBoolean("ref_key_notify_alarm1_enabled", true);

        ActivityController<PreferenceAlarmClockActivity> screen = open(ALARM1);
        PreferenceAlarmClockActivity activity = screen.get();
        assertEquals("Alarm 1", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        TimePicker picker = activity.findViewById(R.id.timePicker);
        // With nothing stored, the screen starts at 8 o'clock with the seventh weekday on.
        assertEquals(8, (int) picker.getHour());
        assertTrue(((ToggleButton) activity.findViewById(R.id.button_weekday_7)).isChecked());

        picker.setHour(6);
        picker.setMinute(45);
        // Both clicks turn a day off, weekday 2 and weekday 7, and the other five stay on, as the
        // stored string shows.
        activity.findViewById(R.id.button_weekday_2).performClick();
        activity.findViewById(R.id.button_weekday_7).performClick();
        screen.pause();
        // Advances the main looper by one second so any writes queued during the pause reach the
        // fake watch before they are checked.
        FakeWatch.idle(1000);

        assertEquals("6:45;1,0,1,1,1,1,0", SettingsStore.getString(ALARM1, null));
        // The time is sent as seconds into the day, low byte first: 6:45 is 24300 s, 0x5EEC, so
        // the bytes are 0xEC, 0x5E, then two zeros.
        int seconds = 6 * 3600 + 45 * 60;
        assertArrayEquals(new byte[] {(byte) seconds, (byte) (seconds >> 8), 0, 0}, watch.lastWrite(FakeWatch.uuid(0xfff4)));
        // 0b01111011 holds the flags 1,0,1,1,1,1,0 in bits 1 to 7 with bit 0 set.
        assertArrayEquals(new byte[] {(byte) 0b01111011}, watch.lastWrite(FakeWatch.uuid(0xfff5)));
        assertNull(watch.lastWrite(FakeWatch.uuid(0xfff6)));

        // reopened, the screen shows what was stored
        PreferenceAlarmClockActivity again = open(ALARM1).get();
        assertEquals(45, (int) ((TimePicker) again.findViewById(R.id.timePicker)).getMinute());
        // Weekday 2, turned off before the pause, reads back as off.
        assertFalse(((ToggleButton) again.findViewById(R.id.button_weekday_2)).isChecked());
    }

    @Test
    public void theSecondAlarmIsStoredUnderItsKeyWithoutAWatch() {
        FakeWatch.freshApp();
        // Minutes are stored without padding, so "7:5" is 7:05.
        SettingsStore.putString("ref_key_notify_alarm2_clock", "7:5;0,0,0,0,0,1,1");
        ActivityController<PreferenceAlarmClockActivity> screen = open("ref_key_notify_alarm2_clock");
        PreferenceAlarmClockActivity activity = screen.get();
        assertEquals("Alarm 2", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(7, (int) ((TimePicker) activity.findViewById(R.id.timePicker)).getHour());
        activity.findViewById(R.id.button_weekday_1).performClick();
        screen.pause();
        // Clicking weekday 1 flips only the first flag, from 0 to 1, and the first alarm's key
        // stays unset.
        assertEquals("7:5;1,0,0,0,0,1,1", SettingsStore.getString("ref_key_notify_alarm2_clock", null));
        assertNull(SettingsStore.getString(ALARM1, null));
    }
}
