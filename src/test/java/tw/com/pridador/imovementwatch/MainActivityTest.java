/*
 * Robolectric tests that drive MainActivity through its lifecycle on a simulated phone and check
 * its startup checks and what they leave behind. The @Before method gives every test a phone with
 * BLE support and an enabled adapter, and points SettingsStore at the default shared preferences;
 * single tests then take away one of these conditions to reach a failing branch. Assertions read
 * what the shadows recorded: started and stopped services, bound connections, permission requests,
 * started activities and shown dialogs, which dialogWithMessage finds by message text. Several
 * tests build a second activity to check that a choice stored in SettingsStore is honoured on the
 * next start.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;

import app.data.SettingsStore;
import app.ui.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Held as MyApplication rather than Application so tests can read its shuttingDown flag;
     * reassigned before each test.
     */
    private MyApplication app;

    @Before
    public void phoneWithBle() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Assigned before any activity is built, so the activity and the assertions that read
        // SettingsStore use the same preferences.
        SettingsStore.preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // These two settings let MainActivity's BLE and adapter checks pass by default; tests that
        // need a failing branch override one of them after this method has run.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // As on a phone, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Scans every dialog shown since the last ShadowDialog.reset and returns the first AlertDialog
     * whose message equals the given text, skipping other dialog types. It returns null instead of
     * failing, so it serves both to find a dialog and to prove that one was not shown.
     */
    private Dialog dialogWithMessage(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void startShowsHomeStartsAndBindsTheServiceAndAsksForPermissions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Fragment home = activity.getFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        assertTrue(home instanceof HomeFragment && home.isVisible());
        assertNotNull(activity.findViewById(R.id.ctvStartSteps));

        // getNextStartedService takes the oldest recorded start, so this checks the first service
        // started by setup.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(activity.serviceConnection));

        // Request code 1 is the startup request; the re-request of a single permission later uses
        // code 2.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.ACCESS_FINE_LOCATION"));

        // The Play-services check fails here, so its dialog is shown; ticking "do not show again" keeps it away.
        AlertDialog play = (AlertDialog) dialogWithMessage(activity.getString(R.string.alert_google_message));
        assertNotNull(play);
        // The dialog's custom view is the checkbox itself, and ticking it stores
        // skipGooglePlayMessage at once, without any button being pressed.
        CheckBox never = (CheckBox) shadowOf(play).getView();
        never.setChecked(true);
        assertTrue(SettingsStore.getBoolean("skipGooglePlayMessage", false));
        // Clears the record of shown dialogs so the lookup below only sees dialogs from the second
        // activity.
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(dialogWithMessage(again.getString(R.string.alert_google_message)));
        // The second start must also pass the other startup checks and stay open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void withoutBleTheActivityFinishes() {
        // Turning off only the BLE feature is enough for setup to end with the activity finishing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutABluetoothAdapterTheActivityFinishesAndCloses() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // as on a phone, unbinding a connection that was never bound throws
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // Only create() runs, because the activity already finishes there; destroy() must then
        // complete even though the shadow now throws IllegalArgumentException for a connection
        // that was never bound.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void bluetoothOffAsksToEnableItAndDecliningFinishes() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, setup launches the system enable request for a result instead of
        // carrying on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertEquals(1, ask.requestCode);
        // Delivering RESULT_CANCELED for that request, code 1, is what makes the activity finish.
        shadowOf(activity).receiveResult(ask.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionExtrasShowADialogWhoseOkOpensTheAppDetails() {
        // The key extra names the missing permission and the desc extra becomes the text of the
        // dialog.
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("permission_request_key", "android.permission.READ_SMS")
                .putExtra("permission_request_desc", "SMS is needed");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) dialogWithMessage("SMS is needed");
        assertNotNull(dialog);
        // The key extra is removed from the launch intent once it has been handled.
        assertFalse(activity.getIntent().hasExtra("permission_request_key"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details screen is aimed at this app through a package: URI built from its package
        // name.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // While the system may still ask, it is asked again (code 2) instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.READ_SMS", true);
        // No desc extra here; with a rationale available the activity requests READ_SMS itself,
        // under request code 2.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("permission_request_key", "android.permission.READ_SMS")).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(again).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals("android.permission.READ_SMS", request.requestedPermissions[0]);
    }

    @Test
    public void destroyingStopsTheServiceAfter600ms() {
        // Forgets the start made during setup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearStartedServices();
        controller.pause().stop().destroy();
        // The flag is set as soon as destroy runs, while the stop waits on the main looper: 599 ms
        // shows nothing stopped and 1 ms more releases it.
        assertTrue(app.shuttingDown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A new start before the delay runs clears the flag, so the queued stop is dropped.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        // One second is well past the 600 ms delay, so a stop still queued would have been
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void onHuaweiPhonesTheProtectedAppsScreenIsOfferedUntilDeclined() {
        // The manufacturer setting plus a resolvable protect activity make MainActivity offer a
        // dialog whose positive button launches that component.
        ShadowBuild.setManufacturer("HUAWEI");
        ComponentName protect = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(protect);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message is a format string filled with the app name, so it is rebuilt the same way
        // to match exactly.
        String message = String.format(activity.getString(R.string.huawei_dialog_message), activity.getString(R.string.app_name));
        AlertDialog dialog = (AlertDialog) dialogWithMessage(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(protect, shadowOf(activity).getNextStartedActivity().getComponent());

        ((CheckBox) shadowOf(dialog).getView()).setChecked(true);
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // As with the startup dialog, ticking this dialog's checkbox stores the refusal, and a
        // fresh activity then shows no such dialog.
        assertNull(dialogWithMessage(message));
    }
}
