/*
 * Robolectric tests that drive the home screen of MainActivity through its checkable shortcuts.
 * Each tap or long press is checked for what it stores in SettingsStore, which receiver it
 * switches, which activity or dialog it opens and what it writes to the fake watch. Before each
 * test, phoneWithBle resets the app's static handles through FakeWatch.freshApp and fakes a phone
 * with Bluetooth LE switched on; each test then calls start() to build the activity. After each
 * test, closeDatabase stops the session and drops the static database handles. The helpers run the
 * main looper after each action, so posted work has finished before the asserts read the screen or
 * the settings.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.DatabaseHelper;
import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.ContactsActivity;
import tw.com.pridador.imovementwatch.GMenuActivityTest;
import tw.com.pridador.imovementwatch.MainActivity;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.PreferencesActivity;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.receiver.PhoneCallReceiver;
import tw.com.pridador.imovementwatch.receiver.SMSReceiver;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set before each test by phoneWithBle and used by the helpers and closeDatabase.
     */
    private MyApplication app;
    /**
     * Null until a test calls start(); the view helpers read from it.
     */
    private MainActivity activity;

    /**
     * freshApp must run first, because it points SettingsStore at this test's application;
     * settings written before it would land in the old store.
     */
    @Before
    public void phoneWithBle() {
        app = FakeWatch.freshApp();
        SettingsStore.putBoolean("skipGooglePlayMessage", true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Closing the database and clearing DatabaseHelper's static database and instance fields makes
     * the next test open its own database instead of reusing this closed one.
     */
    @After
    public void closeDatabase() {
        app.stopSession();
        DatabaseHelper.getDatabase(app).close();
        DatabaseHelper.database = null;
        DatabaseHelper.instance = null;
    }

    /**
     * setup() takes the activity through creation to resume. Clearing the started activities and
     * ShadowDialog afterwards drops whatever the launch itself opened, so getNextStartedActivity
     * and getLatestDialog see only what the test then does.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        ShadowDialog.reset();
    }

    /**
     * The result is taken as a CheckedTextView, so only ids of checkable shortcuts may be passed
     * here; the long-press test reads ivWatch through activity.findViewById for that reason.
     */
    private CheckedTextView view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Idling the main looper after the click runs work the handler posted, such as showing a
     * dialog or a toast, before the caller asserts.
     */
    private void tap(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog was shown since the last ShadowDialog.reset(); otherwise the
     * latest dialog must be an AlertDialog or the cast fails.
     */
    private String lastDialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : shadowOf((AlertDialog) d).getMessage().toString();
    }

    /**
     * Inserts one row into notification_contacts with the given category; the tests use 0 for a
     * call contact and 1 for an SMS contact, always with the same id and name.
     */
    private void addContact(int category) {
        ContentValues row = new ContentValues();
        row.put("contact_category", category);
        row.put("contact_vip", 0);
        row.put("contact_id", "7");
        row.put("contact_name", "Ann");
        DatabaseHelper.getDatabase(app).insert("notification_contacts", null, row);
    }

    /**
     * Gives the PackageManager enabled state of the receiver component, for example
     * COMPONENT_ENABLED_STATE_ENABLED after the matching toggle is switched on.
     */
    private int receiverState(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    /**
     * With a null uuid only the bare action is sent, as for the connect and disconnect broadcasts;
     * otherwise the characteristic and its bytes go along as extras.
     */
    private void broadcast(String action, String uuid, byte[] data) {
        Intent intent = new Intent(action);
        if (uuid != null) {
            intent.putExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC", uuid);
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", data);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two taps turn the break reminder on and off again; each stored value is read with the
     * opposite default, so the assert proves it was written.
     */
    @Test
    public void breakReminderToggleIsStored() {
        start();
        tap(R.id.ctvBreakReminder);
        assertTrue(view(R.id.ctvBreakReminder).isChecked());
        assertTrue(SettingsStore.getBoolean("ref_key_break_reminder_enabled", false));
        tap(R.id.ctvBreakReminder);
        assertFalse(view(R.id.ctvBreakReminder).isChecked());
        assertFalse(SettingsStore.getBoolean("ref_key_break_reminder_enabled", true));
    }

    @Test
    public void callAndSmsTogglesNeedAContactOfTheirCategoryAndSwitchTheReceiver() {
        start();
        tap(R.id.ctvIncomingCalls);
        assertEquals(activity.getString(R.string.home_message_contacts_setting), lastDialogMessage());
        assertFalse(view(R.id.ctvIncomingCalls).isChecked());

        addContact(0);
        tap(R.id.ctvIncomingCalls);
        assertTrue(view(R.id.ctvIncomingCalls).isChecked());
        assertTrue(SettingsStore.getBoolean("ref_key_notify_incoming_call_enabled", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(PhoneCallReceiver.class));

        // A call contact does not count for SMS.
        ShadowDialog.reset();
        tap(R.id.ctvSMSNotify);
        assertEquals(activity.getString(R.string.home_message_contacts_setting), lastDialogMessage());
        assertFalse(view(R.id.ctvSMSNotify).isChecked());
        addContact(1);
        tap(R.id.ctvSMSNotify);
        assertTrue(view(R.id.ctvSMSNotify).isChecked());
        assertTrue(SettingsStore.getBoolean("ref_key_notify_sms_enabled", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(SMSReceiver.class));

        // Switching calls off again stores false and disables PhoneCallReceiver.
        tap(R.id.ctvIncomingCalls);
        assertFalse(SettingsStore.getBoolean("ref_key_notify_incoming_call_enabled", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState(PhoneCallReceiver.class));
    }

    /**
     * 0x2a19 is the standard Battery Level characteristic: the single byte 57 becomes the bar's
     * progress and the stored level.
     */
    @Test
    public void batteryLevelFromTheWatchIsShownAndStoredAndClearedOnDisconnect() {
        start();
        ProgressBar bar = activity.findViewById(R.id.battery_bar);
        broadcast("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", "00002a19-0000-1000-8000-00805f9b34fb", new byte[]{57});
        assertEquals(57, bar.getProgress());
        assertEquals(57, SettingsStore.getInt("ref_key_battery_level", 0));

        // The disconnect sets the bar to 0 but leaves the stored level as it was, which is why the
        // reconnect that follows shows 57 again.
        broadcast("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED", null, null);
        assertEquals(0, bar.getProgress());
        // On reconnection the last stored level is shown until a new one arrives.
        broadcast("com.example.bluetooth.le.ACTION_GATT_CONNECTED", null, null);
        assertEquals(57, bar.getProgress());

        // A reading of another length is not a level: 0 is shown and stored.
        broadcast("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", "00002a19-0000-1000-8000-00805f9b34fb", new byte[]{57, 1});
        assertEquals(0, bar.getProgress());
        // The default of -1 proves that 0 was actually stored and is not just the fallback.
        assertEquals(0, SettingsStore.getInt("ref_key_battery_level", -1));
    }

    /**
     * Long presses open each shortcut's own settings instead of toggling it: a contacts screen
     * whose data string is the category, or PreferencesActivity with a ref_key naming the screen.
     */
    @Test
    public void longPressOpensTheSettingsOfTheShortcutWithoutTogglingIt() {
        start();
        View calls = view(R.id.ctvIncomingCalls);
        // Raw touch events are used so the release after the long press also reaches the view: the
        // looper runs past the long-press timeout by 50 ms, so the long-press callback fires
        // before ACTION_UP.
        long t = SystemClock.uptimeMillis();
        calls.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        calls.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent contacts = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("0", contacts.getDataString());
        // The release ends the long press: no "add a contact" dialog from the click handler.
        assertNull(ShadowDialog.getLatestDialog());

        // performLongClick goes straight to the long-click handler, so no release follows; the SMS
        // shortcut opens contacts with category 1.
        view(R.id.ctvSMSNotify).performLongClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ivWatch).performLongClick();
        Intent prefs = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), prefs.getComponent().getClassName());
        assertEquals("watch", prefs.getStringExtra("ref_key"));
        view(R.id.ctvStartSteps).performLongClick();
        assertEquals("steps", shadowOf(activity).getNextStartedActivity().getStringExtra("ref_key"));
    }

    /**
     * Firmware version, first-time flag and a 15-minute duration are stored before start(), so the
     * home screen reads them while it is created; one app that handles the still-image camera
     * action is installed for the chooser.
     */
    @Test
    public void longTermCameraSessionStartsAndItsStopBroadcastUnchecksTheToggle() {
        SettingsStore.putString("ref_key_device_firmware_version", "G25-1.0");
        SettingsStore.putBoolean("ref_first_time_camera", false);
        SettingsStore.putInt("ref_key_long_term_camera_duration", 15);
        GMenuActivityTest.installApps("cam", 1, "android.media.action.STILL_IMAGE_CAMERA", Intent.CATEGORY_DEFAULT);
        start();
        CheckedTextView camera = view(R.id.ctvCamera);
        // With these settings the camera shortcut carries the home_item10_f label.
        assertEquals(activity.getString(R.string.home_item10_f), camera.getText().toString());

        // One tap starts a 15-minute session, shows the matching toast and opens a chooser that
        // wraps the still-image camera intent.
        tap(R.id.ctvCamera);
        assertTrue(camera.isChecked());
        assertTrue(SettingsStore.getBoolean("ref_key_long_term_camera_enabled", false));
        assertEquals(15, app.session.limitMinutes);
        assertEquals(activity.getString(R.string.long_term_camera_on, 15), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The session ends (its time is up, or the camera settings stop it).
        app.stopSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsStore.getBoolean("ref_key_long_term_camera_enabled", true));
        assertFalse(camera.isChecked());
    }

    /**
     * Taps the steps shortcut, expects the start/stop confirmation and presses its positive
     * button; FakeWatch.idle(0) then runs the work queued for the watch.
     */
    private void confirmStepsToggle() {
        tap(R.id.ctvStartSteps);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.home_message_start_stop_pedometer), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FakeWatch.idle(0);
    }

    /**
     * The watch answers ffa1 with 0x00 at first, so confirming writes 0x63; after ffa1 reads 0x10,
     * confirming writes 4 instead. In both cases the shortcut's check state changes only when the
     * watch later notifies on ffa3.
     */
    @Test
    public void stepsAreStartedAndStoppedOnTheWatchFromHome() {
        FakeWatch watch = new FakeWatch();
        watch.reads.put(FakeWatch.uuid(0xffa1), new byte[]{0x00});
        watch.reads.put(FakeWatch.uuid(0x2a19), new byte[]{80});
        watch.connect();
        SettingsStore.putString("ref_key_period_of_steps", "1.5");
        start();
        // Opening home reads the watch's battery too.
        assertEquals(80, ((ProgressBar) activity.findViewById(R.id.battery_bar)).getProgress());
        CheckedTextView steps = view(R.id.ctvStartSteps);
        // Clearing the writes made during connection and setup leaves only those caused by the two
        // toggles for lastWrite to find.
        watch.writes.clear();

        confirmStepsToggle();
        assertArrayEquals(new byte[]{0x63}, watch.lastWrite(FakeWatch.uuid(0xffa1)));
        assertFalse(steps.isChecked());
        watch.notify(FakeWatch.uuid(0xffa3), 5);
        assertTrue(steps.isChecked());

        // The read answer changes before the second toggle, so the app sees the watch in its other
        // state.
        watch.reads.put(FakeWatch.uuid(0xffa1), new byte[]{0x10});
        confirmStepsToggle();
        assertArrayEquals(new byte[]{4}, watch.lastWrite(FakeWatch.uuid(0xffa1)));
        watch.notify(FakeWatch.uuid(0xffa3), 10);
        assertFalse(steps.isChecked());

        // Without a watch the tap only says so.
        watch.disconnect();
        ShadowDialog.reset();
        tap(R.id.ctvStartSteps);
        assertEquals(activity.getString(R.string.home_button1_message), lastDialogMessage());
    }

    /**
     * With the service reference cleared, the three toggles still check and store their settings.
     */
    @Test
    public void alarmAndPlannerTogglesAreStoredWhileTheWatchServiceIsNotBound() {
        start();
        app.bluetoothService = null;
        tap(R.id.ctvAlarmClock1);
        tap(R.id.ctvAlarmClock2);
        tap(R.id.ctvPlanner);
        assertTrue(view(R.id.ctvAlarmClock1).isChecked());
        assertTrue(SettingsStore.getBoolean("ref_key_notify_alarm1_enabled", false));
        assertTrue(SettingsStore.getBoolean("ref_key_notify_alarm2_enabled", false));
        assertTrue(SettingsStore.getBoolean("ref_key_notify_planner_enabled", false));
    }
}
