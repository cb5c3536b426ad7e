/*
 * Robolectric tests of WatchFragment, opened as the "watch" screen of PreferencesActivity against
 * a FakeWatch. The tests cover pairing through the scan list and the radar scan, and clearing the
 * pairing. They also cover the two alarm rows: what each change writes to the watch's fff4 to fff7
 * characteristics, and that a redraw which hands one alarm's row to the other changes no setting
 * and writes nothing. Each test creates its FakeWatch before open(), since start() resets the app
 * and stores the address the screen reads.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.FakeWatch.uuid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.DeviceScanActivity;
import tw.com.pridador.imovementwatch.DeviceScanRadarActivity;
import tw.com.pridador.imovementwatch.PreferencesActivity;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.MyAlarmPreference;

@RunWith(RobolectricTestRunner.class)
public class WatchFragmentTest {

    /**
     * The class name is set explicitly on the intent, and the fragment is read from
     * android.R.id.content; unlike the steps screen, no looper idle is run before the lookup.
     */
    private static WatchFragment open() {
        Intent intent = new Intent().putExtra("ref_key", "watch");
        intent.setClassName("tw.com.pridador.imovementwatch", PreferencesActivity.class.getName());
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        return (WatchFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The address is removed after the service starts, so the screen opens unpaired and hides the
     * clear option.
     */
    @Test
    public void newConnectScansSavesThePickedWatchAndConnects() {
        FakeWatch watch = new FakeWatch().start();
        SettingsStore.preferences.edit().remove("ref_key_device_address").commit();
        WatchFragment fragment = open();
        assertEquals(View.GONE, fragment.clearConnectView.getVisibility());

        fragment.newConnectView.performClick();
        // The scan activity's result is fed back as RESULT_OK with a name and address, and one
        // second of looper time lets the service connect to it.
        Intent scan = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(fragment.getActivity()).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("device_name", "Watch").putExtra("device_address", FakeWatch.ADDRESS));
        FakeWatch.idle(1000);

        assertEquals(FakeWatch.ADDRESS, SettingsStore.getString("ref_key_device_address", null));
        assertEquals("Watch", fragment.deviceNameView.getText().toString());
        assertEquals(View.VISIBLE, fragment.clearConnectView.getVisibility());
        // 2 is BluetoothProfile.STATE_CONNECTED, the same state FakeWatch reports on connect.
        assertEquals(2, watch.service.connectionState);
    }

    @Test
    public void radarPairingAsksForAWatchWithTheListScansRequestCode() {
        new FakeWatch().start();
        SettingsStore.preferences.edit().remove("ref_key_device_address").commit();
        WatchFragment fragment = open();

        // The radar scan is started for a result with request code 1.
        fragment.radarConnectView.performClick();
        ShadowActivity.IntentForResult radar = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        assertEquals(DeviceScanRadarActivity.class.getName(), radar.intent.getComponent().getClassName());
        assertEquals(1, radar.requestCode);
    }

    @Test
    public void clearTellsTheWatchThenForgetsIt() {
        FakeWatch watch = new FakeWatch().connect();
        WatchFragment fragment = open();

        // The click writes 1 to ffa8 at once; forgetting the address and re-enabling new-connect
        // happen only after two seconds of looper time.
        fragment.clearConnectView.performClick();
        assertArrayEquals(new byte[]{1}, watch.lastWrite(uuid(0xffa8)));
        FakeWatch.idle(2000);

        assertNull(SettingsStore.getString("ref_key_device_address", null));
        assertTrue(fragment.newConnectView.isEnabled());
        assertEquals(View.GONE, fragment.clearConnectView.getVisibility());
    }

    /**
     * Alarm 1 shows 08:00 by default; switching it on stores true and writes four bytes to fff4
     * and 0xff to fff5. Picking 07:30 for alarm 2 stores the time string and writes to fff6 and
     * fff7.
     */
    @Test
    public void alarmRowsShowTheTimeAndSendEachChangeToTheWatch() {
        FakeWatch watch = new FakeWatch().connect();
        WatchFragment fragment = open();
        MyAlarmPreference alarm1 = (MyAlarmPreference) fragment.findPreference("ref_key_notify_alarm1_clock");
        assertTrue(alarm1.getTitle().toString().endsWith("08:00"));

        ListView list = fragment.getView().findViewById(android.R.id.list);
        // populateItems lays out the list rows so that getChildAt(0), alarm 1's row, exists.
        shadowOf(list).populateItems();
        Switch on = list.getChildAt(0).findViewById(R.id.widgetSwitch);
        on.performClick();
        FakeWatch.idle(0);

        assertTrue(SettingsStore.getBoolean("ref_key_notify_alarm1_enabled", false));
        assertArrayEquals(new byte[]{(byte) 0x80, 0x70, 0, 0}, watch.lastWrite(uuid(0xfff4)));
        assertArrayEquals(new byte[]{(byte) 0xff}, watch.lastWrite(uuid(0xfff5)));

        // alarm 2: 07:30 picked in its dialog
        shadowOf(list).performItemClick(1);
        MyAlarmPreference alarm2 = (MyAlarmPreference) fragment.findPreference("ref_key_notify_alarm2_clock");
        alarm2.timePicker.setCurrentHour(7);
        alarm2.timePicker.setCurrentMinute(30);
        ((AlertDialog) alarm2.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FakeWatch.idle(0);

        // The stored value is the time followed by seven comma-separated flags.
        assertEquals("7:30;1,1,1,1,1,1,1", SettingsStore.getString("ref_key_notify_alarm2_clock", null));
        assertArrayEquals(new byte[]{0x78, 0x69, 0, 0}, watch.lastWrite(uuid(0xfff6)));
        assertArrayEquals(new byte[]{(byte) 0xfe}, watch.lastWrite(uuid(0xfff7)));
    }
    /**
     * Alarm 1 is stored off and alarm 2 on before open(), so a row rebound from one alarm to the
     * other would expose a copied switch state.
     */
    @Test
    public void reDrawingTheAlarmRowsChangesNeitherSwitchAndSendsNothing() {
        FakeWatch watch = new FakeWatch().connect();
        SettingsStore.preferences.edit().putBoolean("ref_key_notify_alarm1_enabled", false)
                .putBoolean("ref_key_notify_alarm2_enabled", true).commit();
        WatchFragment fragment = open();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Building alarm 1's row may queue writes; running them and clearing the list leaves only
        // what the rebind and the click cause.
        View row = list.getAdapter().getView(0, null, list);
        FakeWatch.idle(0);
        watch.writes.clear();

        // a re-draw hands alarm 1's row to alarm 2
        list.getAdapter().getView(1, row, list);
        FakeWatch.idle(0);
        assertFalse(SettingsStore.getBoolean("ref_key_notify_alarm1_enabled", true));
        assertTrue(SettingsStore.getBoolean("ref_key_notify_alarm2_enabled", false));
        assertTrue(watch.writes.isEmpty());

        // its switch now stores and sends alarm 2 only
        ((Switch) row.findViewById(R.id.widgetSwitch)).performClick();
        FakeWatch.idle(0);
        assertFalse(SettingsStore.getBoolean("ref_key_notify_alarm1_enabled", true));
        assertFalse(SettingsStore.getBoolean("ref_key_notify_alarm2_enabled", true));
        assertNull(watch.lastWrite(uuid(0xfff4)));
        assertArrayEquals(new byte[]{(byte) 0xfe}, watch.lastWrite(uuid(0xfff7)));
    }
}
