/*
 * Runs the home screen of the watch app. It shows a grid of toggle tiles, each with a checked
 * state and an icon that mirror a boolean flag in SettingsStore, plus a battery bar and a watch
 * image that shows the Bluetooth LE link. onCreateView finds and wires the views. onResume
 * registers gattReceiver, redraws every tile from the stored flags and, when the watch is
 * connected, queues a pedometer-status read and a battery read. processData and handleBatteryLevel
 * turn the replies into tile and bar state, and onPause unregisters the receiver and drops pending
 * handler work. The busy and waitingReply flags are shared by requestSteps, processData and
 * onPause, and keep to one pedometer-status read at a time, with a five-second timeout.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import app.data.DatabaseHelper;
import app.data.SettingsStore;
import app.util.AppUtils;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.BreakReminderActivity;
import tw.com.pridador.imovementwatch.CameraActivity4;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.StepsActivity;
import tw.com.pridador.imovementwatch.StepsActivityToday;
import tw.com.pridador.imovementwatch.UserManualActivity;
import tw.com.pridador.imovementwatch.model.EmergencyHelper;
import tw.com.pridador.imovementwatch.receiver.PhoneCallReceiver;
import tw.com.pridador.imovementwatch.receiver.SMSReceiver;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * onResume sets this to the watch-on or watch-off image from the connection state. Long clicks
     * go to the shared listener, and onClick returns without action for its id.
     */
    public ImageView watchImage;
    /**
     * Shows the raw one-byte battery value from handleBatteryLevel. onResume sets it to 0 when
     * disconnected.
     */
    public ProgressBar batteryBar;

    /**
     * Checked means the watch last reported its pedometer as counting. processData sets it from
     * watch replies and onResume clears it when disconnected, while a click only opens a
     * confirmation dialog.
     */
    public CheckedTextView stepsView;  //run
    /**
     * Backed by ref_key_find_phone_enabled. Turning it on takes effect at once, while turning it
     * off goes through a confirmation dialog whose yes button is handled by FindPhoneOffListener.
     */
    public CheckedTextView findPhoneView;  // phone
    /**
     * Backed by ref_key_quick_dial_enabled, which onCreateView forces to true each time the view
     * is created.
     */
    public CheckedTextView quickDialView;  //call
    /**
     * Backed by ref_key_notify_incoming_call_enabled. Toggling it also enables or disables the
     * PhoneCallReceiver manifest component.
     */
    public CheckedTextView incomingCallsView;  //call message
    public CheckedTextView plannerView;
    /**
     * Backed by ref_key_notify_sms_enabled. Toggling it also enables or disables the SMSReceiver
     * manifest component.
     */
    public CheckedTextView smsNotifyView;
    /**
     * Drawn as checked when either the SOS email flag or the SOS SMS flag is set, while onClick
     * always writes both flags together.
     */
    public CheckedTextView emergencyView;
    /**
     * The two alarm tiles share the clock icons. They differ only in their store key and in the
     * send method called on the service.
     */
    public CheckedTextView alarm1View;
    public CheckedTextView alarm2View;
    /**
     * Besides its stored flag, this tile pushes its state to the watch as a notify setting when
     * connected.
     */
    public CheckedTextView breakReminderView;
    /**
     * Works as an on/off switch for a long-term camera session only when AppUtils reports that
     * feature present and allowed. Otherwise a click just opens CameraActivity4.
     */
    public CheckedTextView cameraView;
    /**
     * onResume hides or shows this button from the stored firmware version and the locale.
     */
    public ImageButton youtubeButton;

    /**
     * Created in onCreateView, so it posts to the thread that builds the view. Here it runs
     * timeoutRunnable, and onPause clears it.
     */
    public Handler handler;

    /**
     * Edge length in pixels for every tile icon. It stays 90 until onCreateView sets it to one
     * eighth of the screen width: a screen 1080 px wide gives 135.
     */
    public int iconSize = 90;
    /**
     * True from the moment requestSteps queues a pedometer-status read until processData gets a
     * status reply or onPause resets it. While it is true, requestSteps queues nothing.
     */
    public boolean busy = false;
    /**
     * When true, the next status reply is handled as part of a user start or stop request and may
     * send a command to the watch, not just mirror the state. requestSteps clears it if the read
     * cannot be queued because one is pending.
     */
    public boolean waitingReply = false;

    /**
     * Cast from the application context in onCreateView. Its bluetoothService field may be null,
     * so most Bluetooth paths here check it first.
     */
    public MyApplication app;

    public String tag = HomeFragment.class.getSimpleName();

    /**
     * One listener object is shared by the long clicks of most tiles and of the watch image.
     */
    public View.OnLongClickListener longClickListener = new ShortcutLongClickListener(this);

    /**
     * Registered in onResume and unregistered in onPause, so it gets broadcasts only while the
     * fragment is resumed. The register and unregister calls must stay paired.
     */
    public final BroadcastReceiver gattReceiver = new HomeGattReceiver(this);

    /**
     * requestSteps posts this with a 5000 ms delay. onPause removes it along with all other
     * handler work.
     */
    public Runnable timeoutRunnable = new StepsTimeoutTask(this);

    /**
     * Sets the bar directly. It skips the length check in handleBatteryLevel and does not write
     * the stored battery level.
     */
    public static void setBatteryProgress(HomeFragment fragment, int progress) {
        fragment.batteryBar.setProgress(progress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 calls AppUtils.updateState(0, false), whatever the result code or data.
        // Every other request code goes to the framework.
        if (requestCode == 11) {
            AppUtils.updateState(0, false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches on the clicked view's id. Toggle tiles update their own state and return early.
     * Only cases that build an intent break out to the shared startActivity call at the end, so
     * every path that reaches it must have set intent.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        final Activity activity = getActivity();
        final PackageManager pm = activity.getPackageManager();
        switch (v.getId()) {
            case R.id.ctvStartSteps:
                // Only a bound, connected service lets this tile act. If background step counting
                // is already active the click does nothing; otherwise the user must confirm, and
                // ConfirmClickListener carries out the request.
                if (app.bluetoothService != null && app.bluetoothService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                    if (!AppUtils.isBackgroundStepsActive()) {
                        // send command to watch
                        new AlertDialog.Builder(activity).setMessage(R.string.home_message_start_stop_pedometer)
                                .setPositiveButton(android.R.string.yes, new ConfirmClickListener(this))
                                .setNegativeButton(android.R.string.no, null).show();
                    }
                } else {
                    // When not connected, this shows an explanatory dialog and changes no state.
                    new AlertDialog.Builder(activity).setMessage(R.string.home_button1_message)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
                return;
            case R.id.ctvFindPhone:
                // Switching off only opens the dialog and leaves the flag and icon to
                // FindPhoneOffListener. Switching on below writes the flag at once.
                if (findPhoneView.isChecked()) {
                    new AlertDialog.Builder(activity).setMessage(R.string.home_message_stop_findphone)
                            .setPositiveButton(android.R.string.yes, new FindPhoneOffListener(this))
                            .setNegativeButton(android.R.string.cancel, null).show();
                } else {
                    findPhoneView.setChecked(true);
                    Drawable left = getResources().getDrawable(R.drawable.find);
                    // setCompoundDrawables draws a drawable at its current bounds, so each icon
                    // gets explicit iconSize bounds before it is attached, or it would draw with
                    // no size.
                    left.setBounds(0, 0, iconSize, iconSize);
                    findPhoneView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_find_phone_enabled", true);
                }
                return;
            case R.id.ctvQuickDial:
                // A plain toggle: checked state, icon and stored flag change together, with no
                // check on the watch.
                if (quickDialView.isChecked()) {
                    quickDialView.setChecked(false);
                    Drawable left = getResources().getDrawable(R.drawable.outgoing_call_off);
                    left.setBounds(0, 0, iconSize, iconSize);
                    quickDialView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_quick_dial_enabled", false);
                } else {
                    quickDialView.setChecked(true);
                    Drawable left = getResources().getDrawable(R.drawable.outgoing_call);
                    left.setBounds(0, 0, iconSize, iconSize);
                    quickDialView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_quick_dial_enabled", true);
                }
                return;
            case R.id.ctvIncomingCalls:
                if (incomingCallsView.isChecked()) {
                    incomingCallsView.setChecked(false);
                    Drawable left = getResources().getDrawable(R.drawable.call_message_off);
                    left.setBounds(0, 0, iconSize, iconSize);
                    incomingCallsView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_incoming_call_enabled", false);
                    // Disabling the manifest receiver stops the system from delivering call
                    // broadcasts to PhoneCallReceiver. DONT_KILL_APP keeps the running process
                    // alive.
                    ComponentName receiver = new ComponentName(activity.getApplicationContext(), PhoneCallReceiver.class);
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    // Turning on needs at least one notification contact in category 0. COUNT(*)
                    // returns exactly one row, so the loop leaves count at that row's value.
                    SQLiteDatabase db = DatabaseHelper.getDatabase(activity);
                    int count = 0;
                    String sql = "SELECT COUNT(*) FROM notification_contacts WHERE " + "contact_category =  ";
                    sql += 0;
                    Cursor cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                    // With no matching contacts, the dialog is shown and the tile, flag and
                    // receiver all stay off. The database is closed on this exit as well as on the
                    // success path.
                    if (count <= 0) {
                        // no any contacts found
                        new AlertDialog.Builder(activity).setMessage(R.string.home_message_contacts_setting)
                                .setPositiveButton(android.R.string.ok, null).show();
                        db.close();
                        return;
                    }
                    db.close();

                    incomingCallsView.setChecked(true);
                    Drawable left = getResources().getDrawable(R.drawable.call_message);
                    left.setBounds(0, 0, iconSize, iconSize);
                    incomingCallsView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_incoming_call_enabled", true);
                    ComponentName receiver = new ComponentName(activity.getApplicationContext(), PhoneCallReceiver.class);
                    // Enabling the component again lets PhoneCallReceiver get call broadcasts
                    // without restarting the app.
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }
                return;
            case R.id.ctvSMSNotify:
                if (smsNotifyView.isChecked()) {
                    smsNotifyView.setChecked(false);
                    Drawable left = getResources().getDrawable(R.drawable.message_off);
                    left.setBounds(0, 0, iconSize, iconSize);
                    smsNotifyView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_sms_enabled", false);
                    ComponentName receiver = new ComponentName(activity.getApplicationContext(), SMSReceiver.class);
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    // Same check as the incoming-call tile, but for contact_category 1. On success
                    // the SMSReceiver component is enabled instead.
                    SQLiteDatabase db = DatabaseHelper.getDatabase(activity);
                    int count = 0;
                    String sql = "SELECT COUNT(*) FROM notification_contacts WHERE " + "contact_category =  ";
                    sql += 1;
                    Cursor cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                    if (count <= 0) {
                        // no any contacts found
                        new AlertDialog.Builder(activity).setMessage(R.string.home_message_contacts_setting)
                                .setPositiveButton(android.R.string.ok, null).show();
                        db.close();
                        return;
                    }
                    db.close();

                    smsNotifyView.setChecked(true);
                    Drawable left = getResources().getDrawable(R.drawable.message);
                    left.setBounds(0, 0, iconSize, iconSize);
                    smsNotifyView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_sms_enabled", true);
                    ComponentName receiver = new ComponentName(activity.getApplicationContext(), SMSReceiver.class);
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }
                return;
            case R.id.ctvAlarmClock1:
                // The clicked view is cast and used directly. For this id it is alarm1View itself.
                if (((CheckedTextView) v).isChecked()) {
                    final CheckedTextView cTextView = (CheckedTextView) v;
                    cTextView.setChecked(false);
                    Drawable left = getResources().getDrawable(R.drawable.clock_off);
                    left.setBounds(0, 0, iconSize, iconSize);
                    cTextView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_alarm1_enabled", false);
                } else {
                    final CheckedTextView cTextView = (CheckedTextView) v;
                    cTextView.setChecked(true);
                    Drawable left = getResources().getDrawable(R.drawable.clock);
                    left.setBounds(0, 0, iconSize, iconSize);
                    cTextView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_alarm1_enabled", true);
                }
                // The watch is sent the alarm after the store write, on both the on and off paths,
                // once the service is bound.
                if (app.bluetoothService != null) {
                    app.bluetoothService.sendAlarm1();
                }
                return;
            // Same flow as alarm 1, with the alarm-2 key and sendAlarm2.
            case R.id.ctvAlarmClock2:
                if (((CheckedTextView) v).isChecked()) {
                    final CheckedTextView cTextView = (CheckedTextView) v;
                    cTextView.setChecked(false);
                    Drawable left = getResources().getDrawable(R.drawable.clock_off);
                    left.setBounds(0, 0, iconSize, iconSize);
                    cTextView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_alarm2_enabled", false);
                } else {
                    final CheckedTextView cTextView = (CheckedTextView) v;
                    cTextView.setChecked(true);
                    Drawable left = getResources().getDrawable(R.drawable.clock);
                    left.setBounds(0, 0, iconSize, iconSize);
                    cTextView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_alarm2_enabled", true);
                }
                if (app.bluetoothService != null) {
                    app.bluetoothService.sendAlarm2();
                }
                return;
            case R.id.ctvPlanner:
                // The state is read from plannerView and written through the cast click target,
                // which is the same view for this id. sendPlannerAlarm follows the store write
                // whether the tile turns on or off.
                if (plannerView.isChecked()) {
                    final CheckedTextView cTextView = (CheckedTextView) v;
                    cTextView.setChecked(false);
                    Drawable left = getResources().getDrawable(R.drawable.calendar_off);
                    left.setBounds(0, 0, iconSize, iconSize);
                    cTextView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_planner_enabled", false);
                } else {
                    final CheckedTextView cTextView = (CheckedTextView) v;
                    cTextView.setChecked(true);
                    Drawable left = getResources().getDrawable(R.drawable.calendar);
                    left.setBounds(0, 0, iconSize, iconSize);
                    cTextView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_notify_planner_enabled", true);
                }
                if (app.bluetoothService != null) {
                    app.bluetoothService.sendPlannerAlarm();
                }
                return;
            case R.id.ctvEmergency:
                // Switching off clears both SOS flags at once, with no further checks.
                if (emergencyView.isChecked()) {
                    emergencyView.setChecked(false);
                    Drawable left = getResources().getDrawable(R.drawable.sos_off);
                    left.setBounds(0, 0, iconSize, iconSize);
                    emergencyView.setCompoundDrawables(null, left, null, null);
                    SettingsStore.putBoolean("ref_key_sos_email_enabled", false);
                    SettingsStore.putBoolean("ref_key_sos_sms_enabled", false);
                } else {
                    // Switching on passes a chain of checks: a location provider is enabled, a
                    // sender account is stored, at least one EMAIL recipient exists, and at least
                    // one SMS recipient exists. Any failure shows a dialog or opens settings and
                    // leaves the tile off.
                    EmergencyHelper helper = new EmergencyHelper(getActivity(), false);
                    if (helper.isLocationProviderEnabled()) {
                        String account = SettingsStore.getString("ref_key_google_account", null);
                        if (account != null) {
                            boolean havingReceipts = false;
                            SQLiteDatabase db = DatabaseHelper.getDatabase(activity);
                            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM receipts WHERE "
                                            + "contact_category = ?",
                                    new String[]{"EMAIL"});
                            // Only the first row is read. COUNT(*) yields exactly one row, so
                            // havingReceipts is true when any EMAIL recipient exists.
                            while (cursor.moveToNext()) {
                                havingReceipts = cursor.getInt(0) > 0;
                                break;
                            }
                            cursor.close();
                            db.close();
                            if (havingReceipts) {
                                // If the lowercased account contains gmail.com, a separate helper
                                // clears the stored account and requests a new auth token before
                                // the SMS check. This happens even if the SMS check then fails.
                                if (account.toLowerCase().contains("gmail.com")) {
                                    EmergencyHelper authHelper = new EmergencyHelper(activity, false);
                                    authHelper.clearAccount();
                                    authHelper.requestAuthToken(activity);
                                }

                                boolean hasContacts = false;
                                db = DatabaseHelper.getDatabase(activity);
                                cursor = db.rawQuery("SELECT COUNT(*) FROM receipts WHERE "
                                                + "contact_category = ?",
                                        new String[]{"SMS"});
                                while (cursor.moveToNext()) {
                                    hasContacts = cursor.getInt(0) > 0;
                                    break;
                                }
                                cursor.close();
                                db.close();

                                // Only here are both SOS flags written true and activate called,
                                // on the helper built at the start of this branch.
                                if (hasContacts) {
                                    emergencyView.setChecked(true);
                                    Drawable left = getResources().getDrawable(R.drawable.sos);
                                    left.setBounds(0, 0, iconSize, iconSize);
                                    emergencyView.setCompoundDrawables(null, left, null, null);
                                    SettingsStore.putBoolean("ref_key_sos_email_enabled", true);
                                    SettingsStore.putBoolean("ref_key_sos_sms_enabled", true);
                                    helper.activate();
                                } else {
                                    new AlertDialog.Builder(activity)
                                            .setMessage(R.string.home_message_sms_contacts_setting)
                                            .setPositiveButton(android.R.string.ok, null).show();
                                }
                            } else {
                                new AlertDialog.Builder(activity).setMessage(R.string.home_message_receipts_setting)
                                        .setPositiveButton(android.R.string.ok, null).show();
                            }
                        } else {
                            new AlertDialog.Builder(activity).setMessage(R.string.home_message_sender_setting)
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    } else {
                        // With location off, the user gets a toast and the system location
                        // settings screen. The tile is unchanged, so they must tap again after
                        // enabling location.
                        Toast.makeText(getActivity(), R.string.sos_enable_location_manager, Toast.LENGTH_LONG).show();
                        Intent openGPS = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(openGPS);
                    }
                }
                return;
            case R.id.ctvManual:
                // Intent-building cases break out of the switch and are launched by the shared
                // startActivity call.
                intent = new Intent(getActivity(), UserManualActivity.class);
                break;
            case R.id.imbtnYoutube:
                Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL");
                // The link opens in whatever app handles ACTION_VIEW for it.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            case R.id.ctvBreakReminder:
                final CheckedTextView cTextView = (CheckedTextView) v;
                // The new state is the inverse of the current check. The flag and icon change
                // before, and whether or not, the watch is reachable.
                boolean enabled = !cTextView.isChecked();
                cTextView.setChecked(enabled);
                SettingsStore.putBoolean("ref_key_break_reminder_enabled", enabled);
                Drawable left;
                if (enabled) {
                    left = getResources().getDrawable(R.drawable.setup_on);
                } else {
                    left = getResources().getDrawable(R.drawable.setup_off);
                }
                left.setBounds(0, 0, iconSize, iconSize);
                cTextView.setCompoundDrawables(null, left, null, null);
                // When connected and the gesture service is found, the new state is queued as a
                // notify setting on the break-reminder characteristic. Otherwise only the
                // phone-side flag changes.
                if (app.bluetoothService != null && app.bluetoothService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                    // Obtain the service
                    BluetoothGattService s = app.bluetoothService.findService(GattUuids.gestureService);
                    if (s != null) {
                        // enqueue notification
                        BluetoothGattCharacteristic c = s.getCharacteristic(GattUuids.breakReminderCharacteristic);
                        app.bluetoothService.enqueueNotify(c, enabled);
                    }
                }
                return;
            case R.id.ctvCamera:
                if (AppUtils.hasLongTermCamera() && AppUtils.isLongTermCameraAllowed()) {
                    // The first tap only clears ref_first_time_camera and shows guidance, whose OK
                    // button is handled by BluetoothSettingsListener. The toggle starts working on
                    // the next tap.
                    if (SettingsStore.getBoolean("ref_first_time_camera", true)) {
                        SettingsStore.putBoolean("ref_first_time_camera", false);
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(R.string.remote_camera_manually_msg)
                                .setPositiveButton(android.R.string.ok, new BluetoothSettingsListener(this))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                        return;
                    } else if (cameraView.isChecked()) {
                        // switch off
                        cameraView.setChecked(false);
                        Drawable temp = getResources().getDrawable(R.drawable.camera2_off);
                        temp.setBounds(0, 0, iconSize, iconSize);
                        cameraView.setCompoundDrawables(null, temp, null, null);
                        SettingsStore.putBoolean("ref_key_long_term_camera_enabled", false);
                        // Switching off ends the session on the application object before the
                        // toast.
                        app.stopSession();
                        Toast.makeText(activity, R.string.long_term_camera_off, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The session length comes from settings, 20 minutes if unset. It is
                        // passed to startSession and shown in the toast.
                        int minutes = SettingsStore.getInt("ref_key_long_term_camera_duration", 20);
                        // switch on
                        cameraView.setChecked(true);
                        Drawable temp = getResources().getDrawable(R.drawable.camera2);
                        temp.setBounds(0, 0, iconSize, iconSize);
                        cameraView.setCompoundDrawables(null, temp, null, null);
                        SettingsStore.putBoolean("ref_key_long_term_camera_enabled", true);

                        app.startSession(minutes);
                        Toast.makeText(activity, getString(R.string.long_term_camera_on, minutes), Toast.LENGTH_SHORT).show();

                        // After the session starts, the system still-camera action is offered
                        // through a chooser. If no activity resolves it, the session stays on but
                        // nothing opens.
                        Intent captureIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                        if (captureIntent.resolveActivity(activity.getPackageManager()) == null) {
                            return;
                        }
                        intent = Intent.createChooser(captureIntent, null);
                    }
                } else {
                    intent = new Intent(activity, CameraActivity4.class);
                }
                break;
            case R.id.imbtnBreak:
                intent = new Intent(activity, BreakReminderActivity.class);
                break;
            case R.id.imbtnSteps:
                // Opens the today view when background step counting is active, otherwise the
                // general steps screen.
                if (AppUtils.isBackgroundStepsActive()) {
                    intent = new Intent(activity, StepsActivityToday.class);
                } else {
                    intent = new Intent(activity, StepsActivity.class);
                }
                break;
            case R.id.ivWatch:
                return;
            default:
                return;
        }
        // Reached only from the cases that break out of the switch with an intent set.
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is cast, so the app's Application class must be MyApplication.
        app = (MyApplication) getActivity().getApplicationContext();

        // Made here, not at field init, so it attaches to the thread that creates the view.
        handler = new Handler();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: widthPixels 720 gives 90, the field default, and 1440 gives 180.
        iconSize = (int) (displaymetrics.widthPixels * 0.125);

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        watchImage = (ImageView) rootView.findViewById(R.id.ivWatch);
        watchImage.setOnLongClickListener(longClickListener);

        batteryBar = (ProgressBar) rootView.findViewById(R.id.battery_bar);

        stepsView = (CheckedTextView) rootView.findViewById(R.id.ctvStartSteps);
        // Tiles that get this fragment as click listener reach onClick. Most tiles and the watch
        // image share longClickListener.
        stepsView.setOnClickListener(this);
        stepsView.setOnLongClickListener(longClickListener);

        findPhoneView = (CheckedTextView) rootView.findViewById(R.id.ctvFindPhone);
        findPhoneView.setOnLongClickListener(longClickListener);

        quickDialView = (CheckedTextView) rootView.findViewById(R.id.ctvQuickDial);
        quickDialView.setOnLongClickListener(longClickListener);

        incomingCallsView = (CheckedTextView) rootView.findViewById(R.id.ctvIncomingCalls);
        incomingCallsView.setOnClickListener(this);
        incomingCallsView.setOnLongClickListener(longClickListener);

        smsNotifyView = (CheckedTextView) rootView.findViewById(R.id.ctvSMSNotify);
        smsNotifyView.setOnClickListener(this);
        smsNotifyView.setOnLongClickListener(longClickListener);

        plannerView = (CheckedTextView) rootView.findViewById(R.id.ctvPlanner);
        plannerView.setOnClickListener(this);
        plannerView.setOnLongClickListener(longClickListener);

        emergencyView = (CheckedTextView) rootView.findViewById(R.id.ctvEmergency);
        emergencyView.setOnLongClickListener(longClickListener);

        alarm1View = (CheckedTextView) rootView.findViewById(R.id.ctvAlarmClock1);
        alarm1View.setOnClickListener(this);
        alarm1View.setOnLongClickListener(longClickListener);

        alarm2View = (CheckedTextView) rootView.findViewById(R.id.ctvAlarmClock2);
        alarm2View.setOnClickListener(this);
        alarm2View.setOnLongClickListener(longClickListener);

        breakReminderView = (CheckedTextView) rootView.findViewById(R.id.ctvBreakReminder);
        breakReminderView.setOnClickListener(this);
        breakReminderView.setOnLongClickListener(longClickListener);

        youtubeButton = (ImageButton) rootView.findViewById(R.id.imbtnYoutube);
        youtubeButton.setOnClickListener(this);

        // Starting icons for the steps and camera tiles. onResume redraws both from connection
        // state and stored flags.
        Drawable left = getResources().getDrawable(R.drawable.run_off);
        left.setBounds(0, 0, iconSize, iconSize);
        stepsView.setCompoundDrawables(null, left, null, null);

        cameraView = (CheckedTextView) rootView.findViewById(R.id.ctvCamera);
        cameraView.setOnClickListener(this);
        cameraView.setOnLongClickListener(longClickListener);

        left = getResources().getDrawable(R.drawable.camera2);
        left.setBounds(0, 0, iconSize, iconSize);
        cameraView.setCompoundDrawables(null, left, null, null);

        ImageView stepsImageButton = (ImageView) rootView.findViewById(R.id.imbtnSteps);
        stepsImageButton.setOnClickListener(this);

        ImageView breakButton = (ImageView) rootView.findViewById(R.id.imbtnBreak);
        breakButton.setOnClickListener(this);

        CheckedTextView manual = (CheckedTextView) rootView.findViewById(R.id.ctvManual);
        manual.setOnClickListener(this);
        left = getResources().getDrawable(R.drawable.help);
        left.setBounds(0, 0, iconSize, iconSize);
        manual.setCompoundDrawables(null, left, null, null);

        // Each time the view is created, quick dial and find phone are forced on. When both SOS
        // flags are off, both are turned back on, so switching these tiles off does not survive
        // recreating the view.
        SettingsStore.putBoolean("ref_key_quick_dial_enabled", true);
        SettingsStore.putBoolean("ref_key_find_phone_enabled", true);
        if (!SettingsStore.getBoolean("ref_key_sos_email_enabled", false) && !SettingsStore.getBoolean("ref_key_sos_sms_enabled", false)) {
            SettingsStore.putBoolean("ref_key_sos_email_enabled", true);
            SettingsStore.putBoolean("ref_key_sos_sms_enabled", true);
        }

        // The phone-lost flag is reset to false each time the view is created.
        SettingsStore.putBoolean("ref_key_phone_lost_enabled", false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host activity is an AppCompatActivity, or the cast throws. The title is set
        // only when the activity has a support action bar.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // show the custom title view
            actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_main);
            TextView actionTitle = (TextView) (actionBar.getCustomView().findViewById(R.id.action_bar_title));
            actionTitle.setText(R.string.app_name);
        }

        Activity activity = getActivity();
        // These five actions are what gattReceiver gets: four GATT events and the long-term camera
        // stop. Registration here is undone in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        filter.addAction("ACTION_LONG_TERM_CAMERA_STOPPED");
        activity.registerReceiver(gattReceiver, filter);
        Drawable left;
        // If the app asked to leave after a hang-up, the flag is consumed and the activity goes
        // back before any tile is redrawn. The receiver is already registered at this point, and
        // onPause unregisters it.
        if (app.getLeaveAfterHangUp()) {
            app.setLeaveAfterHangUp(false);
            getActivity().onBackPressed();
            return;
        } else if (app.bluetoothService != null && app.bluetoothService.connectionState == BluetoothProfile.STATE_CONNECTED) {
            watchImage.setImageResource(R.drawable.icon_watch_on);
            left = getResources().getDrawable(R.drawable.run_off);
            left.setBounds(0, 0, iconSize, iconSize);
            stepsView.setCompoundDrawables(null, left, null, null);

            // The steps read and battery read are only queued when connected. Both assume
            // bluetoothService is non-null.
            requestSteps();
            requestBatteryLevel();
        } else {
            // Disconnected: the watch-off image, battery 0 and an unchecked steps tile, with no
            // reads queued.
            watchImage.setImageResource(R.drawable.icon_watch_off);
            batteryBar.setProgress(0);
            stepsView.setChecked(false);
            left = getResources().getDrawable(R.drawable.run_off);
            left.setBounds(0, 0, iconSize, iconSize);
            stepsView.setCompoundDrawables(null, left, null, null);
        }

        String firmwareVersion = SettingsStore.getString("ref_key_device_firmware_version", null);

        // The video link is hidden when no firmware version is stored, when the version starts
        // with T, or when the default locale's country is CN.
        if (firmwareVersion == null || firmwareVersion.startsWith("T") || Locale.getDefault().getCountry().equals("CN")) {
            youtubeButton.setVisibility(View.GONE);
        } else {
            youtubeButton.setVisibility(View.VISIBLE);
        }

        // Each tile below is redrawn from its stored flag. The defaults are true for quick dial
        // and find phone and false for the rest, matching what onCreateView writes.
        if (SettingsStore.getBoolean("ref_key_quick_dial_enabled", true)) {
            quickDialView.setChecked(true);
            left = getResources().getDrawable(R.drawable.outgoing_call);
        } else {
            quickDialView.setChecked(false);
            left = getResources().getDrawable(R.drawable.outgoing_call_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        quickDialView.setCompoundDrawables(null, left, null, null);


        if (SettingsStore.getBoolean("ref_key_find_phone_enabled", true)) {
            findPhoneView.setChecked(true);
            left = getResources().getDrawable(R.drawable.find);
        } else {
            findPhoneView.setChecked(false);
            left = getResources().getDrawable(R.drawable.find_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        findPhoneView.setCompoundDrawables(null, left, null, null);

        if (SettingsStore.getBoolean("ref_key_notify_incoming_call_enabled", false)) {
            incomingCallsView.setChecked(true);
            left = getResources().getDrawable(R.drawable.call_message);
        } else {
            incomingCallsView.setChecked(false);
            left = getResources().getDrawable(R.drawable.call_message_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        incomingCallsView.setCompoundDrawables(null, left, null, null);

        if (SettingsStore.getBoolean("ref_key_notify_sms_enabled", false)) {
            smsNotifyView.setChecked(true);
            left = getResources().getDrawable(R.drawable.message);
        } else {
            smsNotifyView.setChecked(false);
            left = getResources().getDrawable(R.drawable.message_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        smsNotifyView.setCompoundDrawables(null, left, null, null);

        if (SettingsStore.getBoolean("ref_key_notify_planner_enabled", false)) {
            plannerView.setChecked(true);
            left = getResources().getDrawable(R.drawable.calendar);
        } else {
            plannerView.setChecked(false);
            left = getResources().getDrawable(R.drawable.calendar_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        plannerView.setCompoundDrawables(null, left, null, null);

        // Shown as on when either SOS flag is set.
        if (SettingsStore.getBoolean("ref_key_sos_email_enabled", false) || SettingsStore.getBoolean("ref_key_sos_sms_enabled", false)) {
            emergencyView.setChecked(true);
            left = getResources().getDrawable(R.drawable.sos);
        } else {
            emergencyView.setChecked(false);
            left = getResources().getDrawable(R.drawable.sos_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        emergencyView.setCompoundDrawables(null, left, null, null);

        if (SettingsStore.getBoolean("ref_key_notify_alarm1_enabled", false)) {
            alarm1View.setChecked(true);
            left = getResources().getDrawable(R.drawable.clock);
        } else {
            alarm1View.setChecked(false);
            left = getResources().getDrawable(R.drawable.clock_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        alarm1View.setCompoundDrawables(null, left, null, null);

        if (SettingsStore.getBoolean("ref_key_notify_alarm2_enabled", false)) {
            alarm2View.setChecked(true);
            left = getResources().getDrawable(R.drawable.clock);
        } else {
            alarm2View.setChecked(false);
            left = getResources().getDrawable(R.drawable.clock_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        alarm2View.setCompoundDrawables(null, left, null, null);

        if (SettingsStore.getBoolean("ref_key_break_reminder_enabled", false)) {
            breakReminderView.setChecked(true);
            left = getResources().getDrawable(R.drawable.setup_on);
        } else {
            breakReminderView.setChecked(false);
            left = getResources().getDrawable(R.drawable.setup_off);
        }
        left.setBounds(0, 0, iconSize, iconSize);
        breakReminderView.setCompoundDrawables(null, left, null, null);

        // With the long-term feature, the label and icon follow the stored session flag.
        if (AppUtils.hasLongTermCamera() && AppUtils.isLongTermCameraAllowed()) {
            cameraView.setText(getString(R.string.home_item10_f));
            if (SettingsStore.getBoolean("ref_key_long_term_camera_enabled", false)) {
                // switch on
                cameraView.setChecked(true);
                left = getResources().getDrawable(R.drawable.camera2);
            } else {
                // switch off
                cameraView.setChecked(false);
                left = getResources().getDrawable(R.drawable.camera2_off);
            }
            left.setBounds(0, 0, iconSize, iconSize);
            cameraView.setCompoundDrawables(null, left, null, null);
        } else {
            // Without the long-term feature, the check state is left alone and the tile always
            // shows the on icon with the plain label.
            left = getResources().getDrawable(R.drawable.camera2);
            left.setBounds(0, 0, iconSize, iconSize);
            cameraView.setCompoundDrawables(null, left, null, null);
            cameraView.setText(getString(R.string.home_item10));
        }
    }

    /**
     * Accepts only a one-byte payload, shown and stored as is: {75} gives progress 75 and a stored
     * level of 75. A null or wrong-length payload shows and stores 0 and, when connected, asks the
     * service to refresh its device cache and prints the result.
     */
    public final void handleBatteryLevel(byte[] data) {
        byte level = 0;
        if (data != null && data.length == 1) {
            level = data[0];
            batteryBar.setProgress(level);
        } else {
            batteryBar.setProgress(0);
            BluetoothLeService bluetoothLeService = app.bluetoothService;
            if (bluetoothLeService != null && bluetoothLeService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                System.out.println("refreshDeviceCache return: " + app.bluetoothService.refreshDeviceCache());
            }
        }
        SettingsStore.putInt("ref_key_battery_level", level);
    }

    /**
     * Handles notified or read payloads, told apart by characteristic UUID string. Only the ffa1
     * status byte and the ffa3 event byte are used; other UUIDs change nothing.
     */
    public final void processData(String uuidString, byte[] data) {
        if (data == null || uuidString == null) {
            return;
        }

        Log.d(tag, "processData " + uuidString + " data[0]:" + data[0]);

        Drawable left;

        if ("0000ffa1-0000-1000-8000-00805f9b34fb".equals(uuidString)) {
            // The status byte is widened to 0..255 before testing, and bit 0x10 set means the
            // watch is counting. Example: byte 0x93 is -109 signed, masks to 147, and has 0x10
            // set.
            int btn1Status = (0x000000FF & data[0]);
            // Any status reply ends the outstanding read, so requestSteps may queue another. The
            // posted timeoutRunnable is not removed here.
            busy = false;
            // With a user request pending, the reply chooses between sending a command and
            // correcting the tile. Watch idle with the tile off sends start; watch idle with the
            // tile on just turns the tile off. Watch counting with the tile on sends stop; watch
            // counting with the tile off just turns the tile on.
            if (waitingReply) {
                waitingReply = false;
                if ((btn1Status & 0x10) != 0x10) {
                    if (!stepsView.isChecked()) {
                        // start steps as desired
                        BluetoothLeService bluetoothLeService = app.bluetoothService;
                        if (bluetoothLeService != null && bluetoothLeService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                            BluetoothGattService s = bluetoothLeService.findService(GattUuids.pedometerService);
                            if (s != null) {
                                // enqueue write
                                byte[] command = new byte[] { 3 };
                                String period = SettingsStore.getString("ref_key_period_of_steps", "0.5");
                                // the upper bits of the start command follow the configured period
                                switch (period) {
                                    case "0.5":
                                        command[0] |= 0x20;
                                        break;
                                    case "1":
                                        command[0] |= 0x40;
                                        break;
                                    case "1.5":
                                        command[0] |= 0x20;
                                        command[0] |= 0x40;
                                        break;
                                    case "2":
                                        command[0] |= 0x80;
                                        break;
                                    case "2.5":
                                        command[0] |= 0x20;
                                        command[0] |= 0x80;
                                        break;
                                    case "3":
                                        command[0] |= 0x40;
                                        command[0] |= 0x80;
                                        break;
                                    default:
                                        // do nothing
                                        break;
                                }

                                BluetoothGattCharacteristic c = s.getCharacteristic(GattUuids.pedometerControl);
                                c.setValue(command);
                                app.bluetoothService.enqueueWrite(c);
                            }
                        }
                        // The tile is left unchanged here. The ffa3 branch turns it on when the
                        // watch sends event byte 5.
                        return;
                    }
                    stepsView.setChecked(false);
                    left = getResources().getDrawable(R.drawable.run_off);
                    left.setBounds(0, 0, iconSize, iconSize);
                    stepsView.setCompoundDrawables(null, left, null, null);
                } else {
                    if (stepsView.isChecked()) {
                        // stop steps as desired
                        BluetoothLeService bluetoothLeService = app.bluetoothService;
                        if (bluetoothLeService != null && bluetoothLeService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                            BluetoothGattService s = bluetoothLeService.findService(GattUuids.pedometerService);
                            if (s != null) {
                                // enqueue write
                                BluetoothGattCharacteristic c = s.getCharacteristic(GattUuids.pedometerControl);
                                // The stop command is the single byte 4, written to the same
                                // control characteristic as start.
                                byte[] prepareStop = new byte[] { 4 };
                                c.setValue(prepareStop);
                                app.bluetoothService.enqueueWrite(c);
                            }
                        }
                        // As with start, the tile waits for event byte 10 on ffa3 to turn off.
                        return;
                    }
                    stepsView.setChecked(true);
                    left = getResources().getDrawable(R.drawable.run);
                    left.setBounds(0, 0, iconSize, iconSize);
                    stepsView.setCompoundDrawables(null, left, null, null);
                }
            } else {
               // With no user request pending, the reply only copies bit 0x10 onto the tile.
               if ((btn1Status & 0x10) != 0x10) {
                   stepsView.setChecked(false);
                   left = getResources().getDrawable(R.drawable.run_off);
               } else {
                   stepsView.setChecked(true);
                   left = getResources().getDrawable(R.drawable.run);
               }
               left.setBounds(0, 0, iconSize, iconSize);
               stepsView.setCompoundDrawables(null, left, null, null);
            }

        } else if ("0000ffa3-0000-1000-8000-00805f9b34fb".equals(uuidString)) {
            // Event byte 5 turns the tile on and 10 turns it off. Other values are ignored.
            if (data[0] == 5) {
                Log.d(tag, "start pedometer counting.");
                stepsView.setChecked(true);
                left = getResources().getDrawable(R.drawable.run);
                left.setBounds(0, 0, iconSize, iconSize);
                stepsView.setCompoundDrawables(null, left, null, null);
            } else if (data[0] == 10) {
                Log.d(tag, "stop pedometer counting.");
                stepsView.setChecked(false);
                left = getResources().getDrawable(R.drawable.run_off);
                left.setBounds(0, 0, iconSize, iconSize);
                stepsView.setCompoundDrawables(null, left, null, null);
            }
        }
    }

    /**
     * These static forwarders let code that holds a fragment reference call its instance methods.
     * They add no checks of their own.
     */
    public static void triggerRequestSteps(HomeFragment fragment) {
        fragment.requestSteps();
    }

    public static void deliverData(HomeFragment fragment, String uuidString, byte[] data) {
        // processData returns at once if either the UUID or the data is null.
        fragment.processData(uuidString, data);
    }

    public static void deliverBatteryLevel(HomeFragment fragment, byte[] data) {
        fragment.handleBatteryLevel(data);
    }

    public static void triggerRequestBatteryLevel(HomeFragment fragment) {
        fragment.requestBatteryLevel();
    }

    /**
     * Looks up the info service under its main UUID and falls back to the alternate one. A read is
     * queued only if the characteristic exists and is readable; otherwise the method returns
     * quietly. Nothing here waits for the value.
     */
    public final void requestBatteryLevel() {
        BluetoothGattService service = app.bluetoothService.findService(GattUuids.infoService);
        if (service == null) {
            service = app.bluetoothService.findService(GattUuids.infoServiceAlt);
        }

        if (service != null) {
            BluetoothGattCharacteristic c = service.getCharacteristic(GattUuids.infoCharacteristic);
            if (c != null && (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                app.bluetoothService.enqueueRead(c);
            }
        }
    }

    /**
     * Queues a read of the pedometer control characteristic, sets busy and schedules
     * timeoutRunnable for 5000 ms later. When busy, nothing is queued, and a pending user request
     * is dropped with a busy dialog. A missing service or unreadable characteristic returns
     * without setting busy.
     */
    public final void requestSteps() {
        if (busy) {
            if (waitingReply) {
                waitingReply = false;
                new AlertDialog.Builder(getActivity()).setMessage(R.string.home_message_busy)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        } else {
            BluetoothGattService s = app.bluetoothService.findService(GattUuids.pedometerService);
            if (s != null) {
                // enqueue read
                BluetoothGattCharacteristic c = s.getCharacteristic(GattUuids.pedometerControl);
                int prop = c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ;
                if ((prop) > 0) {
                    app.bluetoothService.enqueueRead(c);
                    busy = true;
                    // 5 seconds for timeout
                    handler.postDelayed(timeoutRunnable, 5000) ;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: unregisters the receiver and drops every pending handler message, the
        // steps timeout included. Both flags are then reset so the next resume starts with no read
        // outstanding.
        getActivity().unregisterReceiver(gattReceiver);
        handler.removeCallbacksAndMessages(null);
        busy = false;
        waitingReply = false;
    }
}
