/*
 * Runs an Android service that owns the Bluetooth LE link to a watch: it sets up the adapter and
 * broadcast receivers, scans, connects by address, and sends every characteristic read, write and
 * notification toggle through one queue so that one GATT command runs at a time. Higher-level
 * methods read preferences from SettingsStore, encode clock, alarm, planner and history-request
 * payloads into byte arrays, and queue them as writes. The task, callback and receiver objects
 * built with this service reach its state through public fields and paired static accessors. The
 * service also answers watch-side events by ringing the phone, dialing quick contacts, starting
 * emergency notifications and replaying missed calls or unread SMS as watch alerts. onStartCommand
 * has to run first, because initialize fills bluetoothAdapter, and most GATT helpers do nothing
 * until bluetoothGatt is set and connectionState is 2.
 */
package tw.com.pridador.imovementwatch;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CallLog;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import app.util.AppUtils;

import app.bluetooth.command.BaseCommand;
import app.bluetooth.command.ReadCharacteristicCommand;
import app.bluetooth.command.SetNotificationCommand;
import app.bluetooth.command.WriteCharacteristicCommand;
import app.data.BluetoothInputDeviceHelper;
import app.data.DatabaseHelper;
import app.data.RepeatingToast;
import app.data.WarrantyMailSender;
import app.data.SettingsStore;
import app.data.StepsCalculator;
import app.data.Warranty;
import app.data.ReminderScheduler;
import app.data.TimeUtils;
import app.ui.BleGattCallback;
import app.ui.BleTimeoutTask;
import app.ui.PeriodicSyncTask;
import app.ui.GattUuids;
import app.ui.MediaReleaseTask;
import app.ui.EmergencyNotifyTask;
import app.ui.WarrantyMailTask;
import app.ui.DeviceWhitelist;
import app.ui.ClockCheckTask;
import app.ui.BluetoothPollTask;
import app.ui.BluetoothReconnectTask;
import app.ui.BluetoothStateReceiver;
import app.ui.ServiceScanStopTask;
import app.ui.BluetoothScanCallback;
import app.ui.BondStateReceiver;
import app.ui.HidConnector;
import app.ui.OtaPrepareTask;
import app.ui.OtaDoneTask;
import app.ui.OtaDoneHalfTask;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;
import tw.com.pridador.imovementwatch.receiver.BootUpReceiver;

/**
 * Keeps connection state in public fields, and pairs most of them with static get/set methods that
 * take the service as their first argument, so code holding only a service reference can read or
 * change them.
 */
public class BluetoothLeService extends Service {
    public static final String logTag = "BluetoothLeService";

    /**
     * These three fields are static, so stopFindPhoneAlarm can silence the phone without a service
     * instance; startFindPhone fills them, and stopFindPhoneAlarm uses savedVolume to put the
     * alarm stream back where it was.
     */
    public static MediaPlayer ringtonePlayer;
    public static AudioManager audioManager;
    public static int savedVolume;

    /**
     * connect sets this to 1 and closeGatt sets it to 0; most GATT helpers here require 2 before
     * they act, and startScan refuses to scan while it is 2.
     */
    public int connectionState = 0;

    public boolean reconnectPending = false;

    /**
     * onStartCommand sets this from DeviceWhitelist; reconnectLastDevice passes it as the
     * autoConnect flag, and isConnectBlocked returns its negation.
     */
    public boolean connectEnabled = false;

    /**
     * Both values are in milliseconds: 3600000 is one hour and 60000 is one minute; startScan uses
     * scanDuration to time both the stop task and the rescan task.
     */
    public int rescanInterval = 3600000;
    public int scanDuration = 60000;

    public boolean busy = false;
    public boolean disconnectRequested = false;
    public boolean waitingForUser = false;

    public RepeatingToast otaPrepareToast, otaDoneHalfToast, otaDoneToast;
    public RepeatingToast connectingToast;

    /**
     * Read once, when the class is initialized, so it keeps whatever MyApplication.instance held
     * at that moment; onStartCommand, onDestroy, startFindPhone and notifyWatchReady all go
     * through it.
     */
    public static MyApplication app = (MyApplication) MyApplication.instance;

    public BluetoothInputDeviceHelper inputDeviceHelper;

    public BluetoothGatt bluetoothGatt;

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public String deviceAddress;

    /**
     * mainHandler posts to the main looper (operation timeouts, toasts, media release); handler is
     * created in a field initializer, so it binds to the looper of the thread that constructs the
     * service, and startScan uses it for scan timing.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Handler handler = new Handler();

    /**
     * Queued commands wait here while opInProgress is true; processNextOperation polls one at a
     * time and flags it in progress until a completion call clears the flag.
     */
    public ConcurrentLinkedQueue<BaseCommand> gattOpQueue = new ConcurrentLinkedQueue<>();
    public boolean opInProgress = false;

    /**
     * Has no members, so a client that binds gets an identity token only and reaches the service
     * by other means.
     */
    public class LocalBinder extends Binder {
    }

    public BootUpReceiver userPresentReceiver = new BootUpReceiver();

    /**
     * Each of these objects is built with a reference to this service; opTimeoutTask is posted
     * 5000 ms after a queued command starts and removed once completion is reported.
     */
    public final BluetoothGattCallback gattCallback = new BleGattCallback(this);

    public final IBinder binder = new LocalBinder();

    public final Runnable opTimeoutTask = new BleTimeoutTask(this);

    public final Runnable periodicSyncTask = new PeriodicSyncTask(this);

    public final Runnable clockCheckTask = new ClockCheckTask(this);

    /**
     * initialize posts scanRestartTask once on the main thread, and startScan schedules it again
     * after each scan window.
     */
    public final Runnable scanRestartTask = new BluetoothReconnectTask(this);
    public final BroadcastReceiver adapterStateReceiver = new BluetoothStateReceiver(this);

    /**
     * startScan sets this and stopScan clears it; while it is true a second startScan call returns
     * at once, so two scans never overlap.
     */
    public boolean scanning = false;

    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothScanCallback(this);

    public final BroadcastReceiver bondStateReceiver = new BondStateReceiver(this);
    public BluetoothInputDeviceHelper.StatusCallback connectionListener = new HidConnector(this);

    /**
     * Starts a time-limited LE scan and schedules a stop and a later restart. With the default
     * scanDuration of 60000 ms the stop task runs at 60000 ms and scanRestartTask at 60500 ms, so
     * the restart always comes after the stop.
     */
    public static void startScan(BluetoothLeService service) {
        BluetoothAdapter adapter = service.bluetoothAdapter;
        // No scan is started without an adapter, while one is already running, or when
        // connectionState is 2.
        if (adapter == null || service.scanning || service.connectionState == 2)
            return;

        service.scanning = true;
        adapter.startLeScan(service.scanCallback);
        service.handler.postDelayed(new ServiceScanStopTask(service),
                service.scanDuration);

        service.handler.postDelayed(service.scanRestartTask,
                service.scanDuration + 500);
    }

    public BluetoothLeService() {
        new BluetoothPollTask(this);
    }

    /**
     * The static setters below store a value and return it, so a caller can assign a field and use
     * the value in the same expression.
     */
    public static BluetoothGatt setBluetoothGatt(BluetoothLeService service, BluetoothGatt gatt) {
        service.bluetoothGatt = gatt;
        return gatt;
    }

    public static BluetoothInputDeviceHelper setInputDeviceHelper(BluetoothLeService service,
                                                               BluetoothInputDeviceHelper helper) {
        service.inputDeviceHelper = helper;
        return helper;
    }

    public static RepeatingToast getOtaPrepareToast(BluetoothLeService service) {
        return service.otaPrepareToast;
    }

    public static RepeatingToast setOtaPrepareToast(BluetoothLeService service, RepeatingToast task) {
        service.otaPrepareToast = task;
        return task;
    }

    public static void triggerDialFor(BluetoothLeService service, int priority) {
        service.dialQuickContact(priority);
    }

    public static void sendAction(BluetoothLeService service, String action) {
        service.sendAction(action);
    }

    public static void sendCharacteristicAction(BluetoothLeService service, String action,
                                               BluetoothGattCharacteristic characteristic) {
        service.sendCharacteristicAction(action, characteristic);
    }

    public static void checkWatchTimeFor(BluetoothLeService service, byte[] data) {
        service.checkWatchTime(data);
    }

    public static boolean setOpInProgress(BluetoothLeService service, boolean value) {
        service.opInProgress = value;
        return value;
    }

    public static RepeatingToast getOtaDoneHalfToast(BluetoothLeService service) {
        return service.otaDoneHalfToast;
    }

    public static RepeatingToast setOtaDoneHalfToast(BluetoothLeService service, RepeatingToast task) {
        service.otaDoneHalfToast = task;
        return task;
    }

    public static boolean setBusyFor(BluetoothLeService service, boolean value) {
        service.busy = value;
        return value;
    }

    public static RepeatingToast getConnectingToast(BluetoothLeService service) {
        return service.connectingToast;
    }

    public static RepeatingToast setConnectingToast(BluetoothLeService service, RepeatingToast task) {
        service.connectingToast = task;
        return task;
    }

    public static boolean setConnectEnabled(BluetoothLeService service, boolean value) {
        service.connectEnabled = value;
        return value;
    }

    public static BluetoothAdapter getBluetoothAdapter(BluetoothLeService service) {
        return service.bluetoothAdapter;
    }

    public static RepeatingToast setOtaDoneToast(BluetoothLeService service, RepeatingToast task) {
        service.otaDoneToast = task;
        return task;
    }

    public static boolean setDisconnectRequested(BluetoothLeService service, boolean value) {
        service.disconnectRequested = value;
        return value;
    }

    public static boolean setReconnectPending(BluetoothLeService service, boolean value) {
        service.reconnectPending = value;
        return value;
    }

    public static void notifyMissedEventsFor(BluetoothLeService service) {
        service.notifyMissedEvents();
    }

    public static boolean isBusy(BluetoothLeService service) {
        return service.busy;
    }

    public static RepeatingToast getOtaDoneToast(BluetoothLeService service) {
        return service.otaDoneToast;
    }

    public static BluetoothInputDeviceHelper getInputDeviceHelper(BluetoothLeService service) {
        return service.inputDeviceHelper;
    }

    public static BluetoothInputDeviceHelper.StatusCallback getConnectionListener(BluetoothLeService service) {
        return service.connectionListener;
    }

    public static void triggerEmergencyNotify(BluetoothLeService service) {
        service.notifyEmergencyContacts();
    }

    public static void triggerFindPhone(BluetoothLeService service) {
        service.startFindPhone();
    }

    public static void sendClockRequestFor(BluetoothLeService service) {
        service.sendClockRequest();
    }

    public static String getDeviceAddress(BluetoothLeService service) {
        return service.deviceAddress;
    }

    public static BluetoothGatt getBluetoothGatt(BluetoothLeService service) {
        return service.bluetoothGatt;
    }

    public static boolean isConnectEnabled(BluetoothLeService service) {
        return service.connectEnabled;
    }

    public static boolean isDisconnectRequested(BluetoothLeService service) {
        return service.disconnectRequested;
    }

    public static boolean isWaitingForUser(BluetoothLeService service) {
        return service.waitingForUser;
    }

    public static boolean isReconnectPending(BluetoothLeService service) {
        return service.reconnectPending;
    }

    /**
     * Queues notification enables for the gesture event and pedometer characteristics, in that
     * order, while connected; a characteristic missing from the gesture service is skipped and the
     * other is still queued.
     */
    public static void enableNotifications(BluetoothLeService service) {
        if (service.connectionState != 2) return;

        BluetoothGattService gestureService =
                service.findService(GattUuids.gestureService);

        if (gestureService != null) {

            BluetoothGattCharacteristic eventChar =
                    gestureService.getCharacteristic(
                            GattUuids.gestureEventCharacteristic);

            if (eventChar != null) {
                service.enqueueNotify(eventChar, true);
            }

            BluetoothGattCharacteristic pedometerChar =
                    gestureService.getCharacteristic(
                            GattUuids.gesturePedometerCharacteristic);

            if (pedometerChar != null) {
                service.enqueueNotify(pedometerChar, true);
            }
        }
    }

    /**
     * Stops, resets and releases the find-phone player, then restores the alarm-stream volume
     * saved by startFindPhone. Any exception is printed, but the field is still set to null;
     * startFindPhone plays only when the field is null, so this is what lets it ring again.
     */
    public static void stopFindPhoneAlarm() {
        if (ringtonePlayer != null) {
            try {
                if (ringtonePlayer.isPlaying())
                    ringtonePlayer.stop();
                ringtonePlayer.reset();
                ringtonePlayer.release();
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ringtonePlayer = null;
        }
    }

    /**
     * Writes the phone-lost setting (default true) to the gesture enable characteristic. It goes
     * through the application's registered service rather than this instance, and writes only when
     * that service exists and reports connectionState 2.
     */
    public void sendPhoneLostAlert() {
        boolean enabled = SettingsStore
                .getBoolean("ref_key_phone_lost_enabled", true);

        MyApplication application = (MyApplication) MyApplication.instance;
        BluetoothLeService service = application.bluetoothService;

        if (service != null && service.connectionState == 2) {

            BluetoothGattService alertService =
                    service.findService(
                            GattUuids.gestureService);

            if (alertService != null) {
                BluetoothGattCharacteristic alertChar =
                        alertService.getCharacteristic(
                                GattUuids.gestureEnableCharacteristic);

                if (alertChar != null) {
                    alertChar.setValue(enabled ? new byte[]{} : new byte[]{});
                    application.bluetoothService.enqueueWrite(alertChar);
                }
            }
        }
    }

    /**
     * Removes the bond for an address by calling the hidden removeBond method through reflection,
     * then closes and drops the HID profile proxy. Returns false for a missing adapter or address,
     * an unbonded device or any exception, and true once the call has been made.
     */
    public boolean unpairDevice(String address) {
        if (bluetoothAdapter == null || address == null) return false;
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                return false;
            }

            Log.d(logTag, "------- RemoveBond -------");
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);

            // The input-device proxy belongs to the bond just removed, so it is closed through the
            // default adapter and both references are cleared; a later HID connection has to build
            // a new helper.
            if (inputDeviceHelper != null) {
                BluetoothInputDeviceHelper helper = inputDeviceHelper;
                if (helper.inputDeviceProxy != null) {
                    BluetoothAdapter.getDefaultAdapter()
                            .closeProfileProxy(helper.profileId, helper.inputDeviceProxy);
                    helper.inputDeviceProxy = null;
                }
                inputDeviceHelper = null;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the Bluetooth manager and adapter, registers the adapter-state, bond-state and (on
     * API 26 and above) user-present receivers, starts the scan cycle, and makes sure the
     * notification channel exists. Returns false, with nothing registered, if either the manager
     * or the adapter cannot be obtained.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(logTag, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        IntentFilter filter =
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(adapterStateReceiver, filter);

        IntentFilter filter2 =
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bondStateReceiver, filter2);

        // The user-present receiver is registered only on API 26 and above, and onDestroy uses the
        // same test before unregistering it.
        if (Build.VERSION.SDK_INT >= 26) {
            IntentFilter filter3 =
                    new IntentFilter(Intent.ACTION_USER_PRESENT);
            registerReceiver(userPresentReceiver, filter3);
        }

        // Starts the first scan/reconnect cycle on the main thread instead of running it inside
        // initialize.
        mainHandler.post(scanRestartTask);

        // On API 26 and above, notifications need a channel. startFindPhone and dialQuickContact
        // post to "my_notification_channel", so it is created here with maximum importance if it
        // does not exist yet.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel myNotiChannel =
                    manager.getNotificationChannel(
                            "my_notification_channel");
            if (myNotiChannel == null) {

                myNotiChannel = new NotificationChannel(
                        "my_notification_channel", "Watch Notifications",
                        NotificationManager.IMPORTANCE_MAX);

                manager.createNotificationChannel(myNotiChannel);
            }
        }

        return true;
    }

    /**
     * Requests pairing with the device. On API 18 and below createBond is not public, so it is
     * called through reflection; later versions call it directly. The bond result arrives through
     * the bond-state receiver.
     */
    public boolean createBond(BluetoothDevice device) {
        Log.d(logTag, "------- createBond -------");
        if (Build.VERSION.SDK_INT <= 18) {
            try {
                Method m = device.getClass().getMethod(
                        "createBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            device.createBond();
        }

        return false;
    }

    /**
     * Opens or resumes a GATT connection. If the address matches the last one and a GATT object
     * still exists, that object reconnects; otherwise a new connection is made through
     * gattCallback. Returns true once the attempt has started, not when it succeeds, and sets
     * connectionState to 1.
     */
    public boolean connect(final String address, boolean autoConnect) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");

            // On failure the stale GATT object is closed and cleared, so the next connect call
            // takes the new-connection path below.
            if (bluetoothGatt.connect()) {

                connectionState = 1;

                return true;
            } else {
                bluetoothGatt.close();
                bluetoothGatt = null;
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            Log.w(logTag, "Device not found.  Unable to connect.");
            return false;
        }

        // The address is recorded before connecting so that a later call with the same address can
        // reuse this GATT object; any previous object is closed so that only one client remains.
        deviceAddress = address;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        bluetoothGatt = device.connectGatt(this, autoConnect, gattCallback);

        Log.d(logTag, "Trying to create a new connection.");

        connectionState = 1;

        return true;
    }

    public void setBusy(boolean value) {
        busy = value;
    }

    /**
     * Cancels the connecting toast even when there is no GATT object; connectionState is reset to
     * 0 only when a GATT object existed and is being closed.
     */
    public void closeGatt() {
        if (connectingToast != null) {
            connectingToast.cancel();
        }

        if (bluetoothGatt == null) {
            return;
        }

        connectionState = 0;

        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Only requests a disconnect. The GATT object is kept, so a later connect call with the same
     * address can reuse it.
     */
    public void disconnect2() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "disconnect()-BluetoothAdapter not initialized");
            return;
        }

        bluetoothGatt.disconnect();
    }

    /**
     * Returns true as soon as the write is queued; the write itself runs later in
     * processNextOperation, and false means only that there was no adapter or GATT object.
     */
    public boolean enqueueWrite(BluetoothGattCharacteristic c) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return false;
        }

        enqueueOperation(new WriteCharacteristicCommand(bluetoothGatt, c));

        return true;
    }

    /**
     * Unlike reads and writes, the RSSI request goes straight to the GATT object and skips the
     * queue; the value arrives through the GATT callback.
     */
    public boolean readSignalStrength() {
        if (bluetoothAdapter == null || bluetoothGatt == null)
            return false;

        return bluetoothGatt.readRemoteRssi();
    }

    /**
     * Asks the stack to drop its cached GATT services for the current connection. Returns the
     * hidden method's own result, or false when there is no GATT object or the reflective call
     * throws.
     */
    public boolean refreshDeviceCache() {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) {
            return false;
        }

        try {
            // BluetoothGatt.refresh() is hidden, so it is reached by reflection.
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(bluetoothGatt);
            }
        } catch (Exception e) {
            Log.e(logTag, "An exception occurred while refreshing device");
        }

        return false;
    }

    public void markDisconnectRequested() {
        disconnectRequested = true;
    }

    public void postOtaDoneToast() {
        new Handler(Looper.getMainLooper()).post(new OtaDoneTask(this));
    }

    public void postOtaDoneHalfToast() {
        new Handler(Looper.getMainLooper()).post(new OtaDoneHalfTask(this));
    }

    /**
     * Clearing scanning before stopping lets the next startScan call go ahead.
     */
    public void stopScan() {
        if (bluetoothAdapter == null) {
            return;
        }

        Log.d(logTag, "method:stopScan");
        scanning = false;
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    /**
     * Writes an alert-level value chosen by mode (1 or anything else) to the immediate alert
     * service, or to the gesture service if that one is missing. Returns false when neither
     * service or the characteristic is found, and true once the characteristic was found, even if
     * queuing the write failed; notifyMissedEvents relies on this return.
     */
    public boolean writeWatchMode(int mode) {
        BluetoothGattService alertService = findService(
                GattUuids.immediateAlertService);
        if (alertService == null) {
            alertService = findService(
                    GattUuids.gestureService);
        }

        if (alertService != null) {
            BluetoothGattCharacteristic alertChar =
                    alertService.getCharacteristic(
                            GattUuids.alertLevelCharacteristic);

            if (alertChar != null) {
                byte[] value;

                if (mode == 1) {
                    value = new byte[] {};
                } else {
                    value = new byte[] {};
                }

                alertChar.setValue(value);

                if (!enqueueWrite(alertChar)) {
                    Log.d(logTag, "writeCharacteristic failed!");
                }
            } else {
                return false;
            }

            return true;
        } else return false;
    }

    /**
     * Sends the phone's clock to the watch as a day index, seconds since midnight plus a home-zone
     * byte, and a weekday number, as one 9-byte characteristic under the new protocol or as three
     * separate characteristics under the old one.
     */
    public void syncClock() {
        Calendar base = TimeUtils.getDateForDayIndex(0);
        Calendar now = Calendar.getInstance();

        // Both instants are shifted by their zone and DST offsets so the difference counts local
        // calendar days: if base is local midnight on day index 0 and now is local noon ten days
        // later, the difference is 10.5 days and toDays truncates it to 10.
        int day = (int) TimeUnit.MILLISECONDS.toDays(
                now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)
                        - base.getTimeInMillis() - base.get(Calendar.ZONE_OFFSET) - base.get(Calendar.DST_OFFSET));
        int time;
        byte zone;

        // Time Synchronize
        time = now.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        // Example: 13:45:30 gives 46800 + 2700 + 30 + 1 = 49531 seconds; the extra second is part
        // of the value sent.
        time += now.get(Calendar.MINUTE) * 60;
        time += now.get(Calendar.SECOND);
        time += 1;
        // Calendar numbers Sunday as 1 through Saturday as 7; subtracting 1 and mapping 0 to 7
        // gives Monday 1 through Sunday 7.
        int week = now.get(Calendar.DAY_OF_WEEK) - 1;
        if (week == 0) {
            week = 7;
        }

        // The second field after ":" is read as seconds and compared with the device's raw offset.
        // Example: 32400 stored and a device raw offset of 28800 gives (32400 - 28800) / 3600 = 1;
        // a 1800-second difference truncates to 0, and a missing preference gives 0.
        String gmt_str = SettingsStore.getString("ref_key_home_zone", null);

        if (gmt_str != null) {
            String[] gmt = gmt_str.split(":");
            int tz_offset = TimeZone.getDefault().getRawOffset() / 1000;
            zone = (byte) ((Integer.valueOf(gmt[1]) - tz_offset) / 3600);
        } else {
            zone = 0;
        }

        BluetoothGattService clockService = findService(
                GattUuids.clockAlarmService);

        if (clockService != null) {
            // The day and time values are byte-reversed before conversion. The time of day never
            // exceeds 86400, which fits in three bytes, and the fourth byte of the array is then
            // replaced by the zone value.
            byte[] val_d = TimeUtils.intToBytes(
                    Integer.reverseBytes(day));
            byte[] val_c = TimeUtils.intToBytes(
                    Integer.reverseBytes(time));
            val_c[3] = zone;
            byte[] val_w = {(byte) week};

            if (AppUtils.isNewProtocol()) {
                Log.d(logTag, "New Clock Characteristics...");
                BluetoothGattCharacteristic timeCharacteristic = clockService.getCharacteristic(
                        GattUuids.localTimeCharacteristic);

                if (timeCharacteristic != null) {
                    // New-protocol layout: bytes 0 to 3 are the day index, 4 to 7 the time and
                    // zone, and 8 the weekday.
                    byte[] val = new byte[9];

                    System.arraycopy(val_d, 0, val, 0, 4);
                    System.arraycopy(val_c, 0, val, 4, 4);
                    System.arraycopy(val_w, 0, val, 8, 1);
                    timeCharacteristic.setValue(val);
                    enqueueWrite(timeCharacteristic);
                }
            } else {
                BluetoothGattCharacteristic dayCharacteristic =
                        clockService.getCharacteristic(
                                GattUuids.localDayCharacteristic);
                BluetoothGattCharacteristic clockCharacteristic =
                        clockService.getCharacteristic(
                                GattUuids.localClockCharacteristic);
                BluetoothGattCharacteristic weekCharacteristic =
                        clockService.getCharacteristic(
                                GattUuids.localWeekCharacteristic);

                if (dayCharacteristic != null && clockCharacteristic != null
                        && weekCharacteristic != null) {

                    dayCharacteristic.setValue(val_d);
                    clockCharacteristic.setValue(val_c);
                    weekCharacteristic.setValue(val_w);

                    // The three old-protocol writes are queued in day, clock, week order and run
                    // in that order.
                    enqueueWrite(dayCharacteristic);
                    enqueueWrite(clockCharacteristic);
                    enqueueWrite(weekCharacteristic);
                }
            }
        }
    }

    /**
     * Under the new protocol, both alarms and the planner reminder go in one 15-byte write: bytes
     * 0 to 3, 4 to 7 and 8 to 11 hold the three times, and bytes 12, 13 and 14 their flag bytes.
     * Under the old protocol it calls the three single senders; they delegate back here only when
     * the new protocol is active, so the two never call each other in a loop.
     */
    public void sendAlarmsCombined() {
        BluetoothGattService clockService = findService(
                GattUuids.clockAlarmService);

        if (clockService != null) {

            if (AppUtils.isNewProtocol()) {
                BluetoothGattCharacteristic combined =
                        clockService.getCharacteristic(
                                GattUuids.mechDisplayTimeCharacteristic);

                if (combined != null) {

                    byte[] buf = new byte[15];
                    byte[] alarm1Data = buildAlarm1Payload();
                    System.arraycopy(alarm1Data, 0, buf, 0, 4);
                    buf[12] = alarm1Data[4];   // enable at offset 12

                    byte[] alarm2Data = buildAlarm2Payload();
                    System.arraycopy(alarm2Data, 0, buf, 4, 4);
                    buf[13] = alarm2Data[4];   // enable at offset 13

                    byte[] plannerData = buildPlannerPayload();
                    System.arraycopy(plannerData, 0, buf, 8, 4);
                    buf[14] = plannerData[4];  // enable at offset 14

                    combined.setValue(buf);
                    enqueueWrite(combined);
                }
            } else {
                sendAlarm1();
                sendAlarm2();
                sendPlannerAlarm();
            }
        }
    }

    /**
     * Queues a notification toggle for the roll-angle characteristic that follows the
     * break-reminder preference (default false), then a read of it; the queue runs them in that
     * order.
     */
    public void sendBreakReminder() {
        if (bluetoothGatt == null) return;

        if (connectionState != 2) return;

        boolean enable =
                SettingsStore.getBoolean(
                        "ref_key_break_reminder_enabled", false);

        BluetoothGattService stepsService = findService(
                GattUuids.gestureService);

        if (stepsService != null) {

            BluetoothGattCharacteristic breakReminderChar =
                    stepsService.getCharacteristic(
                            GattUuids.gestureRollAngleCharacteristic);

            if (breakReminderChar != null) {
                enqueueNotify(breakReminderChar, enable);
                enqueueRead(breakReminderChar);
            }
        }
    }

    /**
     * Pulls activity data: it always reads the activity characteristic, reads the daily record
     * when the last update is before today's midnight, and then either requests an hour range (new
     * protocol) or reads the whole history (old protocol).
     */
    public void requestActivityHistory() {
        if (bluetoothGatt == null) return;

        if (connectionState != 2) return;

        BluetoothGattService gestureService = findService(
                GattUuids.gestureService);

        if (gestureService != null) {

            BluetoothGattCharacteristic activityChar =
                    gestureService.getCharacteristic(
                            GattUuids.activityCharacteristic);

            if (activityChar != null) {
                enqueueRead(activityChar);
            }

            // A missing preference gives 0, which is before any midnight, so the first sync reads
            // the daily record and uses the default start index of 24.
            long lastUpdate = SettingsStore.getLong("ref_key_last_update_datetime", 0L);

            Calendar last = Calendar.getInstance();
            last.setTimeInMillis(lastUpdate);

            Calendar today = Calendar.getInstance();
            int hour = today.get(Calendar.HOUR_OF_DAY);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            // today has been truncated to local midnight while hour still holds the current hour,
            // which becomes the upper index of the request.
            if (lastUpdate < today.getTimeInMillis()) {
                BluetoothGattCharacteristic dailyChar =
                        gestureService.getCharacteristic(
                                GattUuids.dailyRecordCharacteristic);

                if (dailyChar != null) {
                    enqueueRead(dailyChar);
                }
            }

            if (AppUtils.isNewProtocol()) {
                long yesterday = today.getTimeInMillis() - 86400000L;

                // Hourly index, counted from the start of yesterday.
                int fromIndex = 24;
                // Examples at 10:xx: a last update yesterday at 15:20 gives fromIndex 24 + 15 =
                // 39; one today at 08:10 gives 8; one before yesterday's start, or none, keeps 24.
                // The request then asks for indexes fromIndex to 10.
                if (lastUpdate >= yesterday) {
                    if (lastUpdate < today.getTimeInMillis()) {
                        fromIndex = 24 + last.get(Calendar.HOUR_OF_DAY);
                    } else {
                        fromIndex = last.get(Calendar.HOUR_OF_DAY);
                    }
                }

                Log.d(logTag, "from_index:" + fromIndex);
                Log.d(logTag, "to_index:" + hour);

                BluetoothGattCharacteristic notifyChar =
                        gestureService.getCharacteristic(
                                GattUuids.historyNotifyCharacteristic);
                BluetoothGattCharacteristic requestChar =
                        gestureService.getCharacteristic(
                                GattUuids.historyRequestCharacteristic);

                if (notifyChar != null && requestChar != null) {
                    enqueueNotify(notifyChar, true);

                    // Notifications on the history channel are queued before the request write, so
                    // they are enabled before the watch is asked to send. Byte 3 of the request
                    // stays 0.
                    byte[] request = new byte[4];
                    request[0] = (byte) (fromIndex & 0xff);
                    request[1] = (byte) (hour & 0xff);
                    request[2] = 5;

                    requestChar.setValue(request);
                    enqueueWrite(requestChar);
                }
            } else {
                BluetoothGattCharacteristic historyChar =
                        gestureService.getCharacteristic(
                                GattUuids.historyCharacteristic);

                if (historyChar != null) {
                    enqueueRead(historyChar);
                }
            }
        }
    }

    /**
     * Forwards the steps stop setting (default 20) to StepsCalculator, only when a GATT object
     * exists and connectionState is 2.
     */
    public void setStepsGoal() {
        if (bluetoothGatt == null) return;

        if (connectionState != 2) return;

        int setting =
                SettingsStore.getInt(
                        "ref_key_steps_stop_setting", 20);

        StepsCalculator.sendStepsGoal(setting);
    }

    /**
     * Under the new protocol this sends the combined alarm block instead. Otherwise the 5-byte
     * payload is split into the 4-byte time and the 1-byte flags, and the time write is queued
     * before the enable write.
     */
    public void sendAlarm1() {
        if (bluetoothGatt == null) return;

        if (connectionState != 2) return;

        BluetoothGattService clockService = findService(
                GattUuids.clockAlarmService);

        if (clockService != null) {

            if (AppUtils.isNewProtocol()) {
                sendAlarmsCombined();
                return;
            }

            byte[] data = buildAlarm1Payload();

            BluetoothGattCharacteristic alarmChar =
                    clockService.getCharacteristic(
                            GattUuids.alarm1TimeCharacteristic);

            BluetoothGattCharacteristic alarmOnOffChar =
                    clockService.getCharacteristic(
                            GattUuids.alarm1EnableCharacteristic);

            if (alarmChar != null && alarmOnOffChar != null) {

                byte[] alarmVal = new byte[4];
                alarmVal[0] = data[0];
                alarmVal[1] = data[1];
                alarmVal[2] = data[2];
                alarmVal[3] = data[3];

                byte[] onoffVal = new byte[1];
                onoffVal[0] = data[4];

                alarmChar.setValue(alarmVal);
                alarmOnOffChar.setValue(onoffVal);

                enqueueWrite(alarmChar);
                enqueueWrite(alarmOnOffChar);
            }
        }
    }

    /**
     * Builds the 5-byte alarm-1 payload: bytes 0 to 3 are the byte-reversed seconds since midnight
     * and byte 4 the enable and day flags. The default "08:00;1,1,1,1,1,1,1" with enable false
     * gives 28800 seconds and flags 0xFE.
     */
    public final byte[] buildAlarm1Payload() {
        String alarmString =
                SettingsStore.getString(
                        "ref_key_notify_alarm1_clock", "08:00;1,1,1,1,1,1,1");
        boolean enable =
                SettingsStore.getBoolean(
                        "ref_key_notify_alarm1_enabled", false);

        int seconds = parseAlarmTime(alarmString);
        byte flags = encodeAlarm(alarmString, enable);

        byte[] timeBytes = TimeUtils.intToBytes(
                Integer.reverseBytes(seconds));
        byte[] buf = new byte[5];
        System.arraycopy(timeBytes, 0, buf, 0, 4);
        buf[4] = flags;

        return buf;
    }

    /**
     * Has no separate GATT null check; findService returns null without a GATT object, so the
     * method still does nothing when disconnected.
     */
    public void sendAlarm2() {
        if (connectionState != 2) return;

        BluetoothGattService clockService = findService(
                GattUuids.clockAlarmService);

        if (clockService != null) {

            if (AppUtils.isNewProtocol()) {
                sendAlarmsCombined();
                return;
            }

            byte[] data = buildAlarm2Payload();

            BluetoothGattCharacteristic alarmChar =
                    clockService.getCharacteristic(
                            GattUuids.alarm2TimeCharacteristic);

            BluetoothGattCharacteristic alarmOnOffChar =
                    clockService.getCharacteristic(
                            GattUuids.alarm2EnableCharacteristic);

            if (alarmChar != null && alarmOnOffChar != null) {

                byte[] alarmVal = new byte[4];
                alarmVal[0] = data[0];
                alarmVal[1] = data[1];
                alarmVal[2] = data[2];
                alarmVal[3] = data[3];

                byte[] onoffVal = new byte[1];
                onoffVal[0] = data[4];

                alarmChar.setValue(alarmVal);
                alarmOnOffChar.setValue(onoffVal);

                enqueueWrite(alarmChar);
                enqueueWrite(alarmOnOffChar);
            }
        }
    }

    public final byte[] buildAlarm2Payload() {
        String alarmString =
                SettingsStore.getString(
                        "ref_key_notify_alarm2_clock", "08:00;1,1,1,1,1,1,1");
        boolean enable =
                SettingsStore.getBoolean(
                        "ref_key_notify_alarm2_enabled", false);

        int seconds = parseAlarmTime(alarmString);
        byte flags = encodeAlarm(alarmString, enable);

        byte[] timeBytes = TimeUtils.intToBytes(
                Integer.reverseBytes(seconds));
        byte[] buf = new byte[5];
        System.arraycopy(timeBytes, 0, buf, 0, 4);
        buf[4] = flags;

        return buf;
    }

    /**
     * Same split as the alarm senders, using the planner payload and the alarm-3 characteristics.
     */
    public void sendPlannerAlarm() {
        if (connectionState != 2) return;

        BluetoothGattService clockService = findService(
                GattUuids.clockAlarmService);

        if (clockService != null) {

            if (AppUtils.isNewProtocol()) {
                sendAlarmsCombined();
                return;
            }

            byte[] data = buildPlannerPayload();

            BluetoothGattCharacteristic alarmChar =
                    clockService.getCharacteristic(
                            GattUuids.alarm3TimeCharacteristic);

            BluetoothGattCharacteristic alarmOnOffChar =
                    clockService.getCharacteristic(
                            GattUuids.alarm3EnableCharacteristic);

            if (alarmChar != null && alarmOnOffChar != null) {

                byte[] alarmVal = new byte[4];
                alarmVal[0] = data[0];
                alarmVal[1] = data[1];
                alarmVal[2] = data[2];
                alarmVal[3] = data[3];

                byte[] onoffVal = new byte[1];
                onoffVal[0] = data[4];

                alarmChar.setValue(alarmVal);
                alarmOnOffChar.setValue(onoffVal);

                enqueueWrite(alarmChar);
                enqueueWrite(alarmOnOffChar);
            }
        }
    }

    /**
     * Encodes the earliest planner reminder as seconds since midnight plus a flag byte: bit 0 is
     * the planner-enable preference and bit n the weekday (Monday 1 through Sunday 7).
     */
    public final byte[] buildPlannerPayload() {
        long alertClock = ReminderScheduler.getEarliestReminderTime(this);

        byte weekDay;
        int seconds;

        // When the scheduler returns 0 the whole payload is zeros, and the enable preference is
        // not read.
        if (alertClock == 0) {
            seconds = 0;
            weekDay = 0;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(alertClock);

            seconds = cal.get(Calendar.HOUR_OF_DAY) * 60 * 60;
            seconds += cal.get(Calendar.MINUTE) * 60;
            seconds += cal.get(Calendar.SECOND);

            // Example: a Wednesday 14:30:00 reminder gives 52200 seconds; DAY_OF_WEEK 4 minus 1 is
            // 3, so with the planner enabled the flag byte is 0x01 | 0x08 = 0x09. A Sunday
            // reminder sets bit 7 (0x80).
            int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (week == 0) {
                week = 7;
            }

            boolean enable =
                    SettingsStore.getBoolean(
                            "ref_key_notify_planner_enabled", false);

            weekDay = (byte) ((enable ? 0x01 : 0x00) | (0x01 << week));
        }

        byte[] timeBytes = TimeUtils.intToBytes(
                Integer.reverseBytes(seconds));
        byte[] buf = new byte[5];
        System.arraycopy(timeBytes, 0, buf, 0, 4);
        buf[4] = weekDay;

        return buf;
    }

    /**
     * Turns the day list after ";" into a flag byte: bit 0 is enable and bit i+1 the i-th entry.
     * Example: "07:30;1,0,1,0,1,0,0" with enable true sets bits 0, 1, 3 and 5, giving 0x2B.
     */
    public final byte encodeAlarm(String alarmStr, boolean enable) {
        String[] splits = alarmStr.split(";");
        String[] flags = splits[1].split(",");
        byte data = (byte) (enable ? 0x01 : 0x00);

        // A string without ";" throws ArrayIndexOutOfBoundsException and a non-numeric entry
        // throws NumberFormatException. Any value other than 1 clears its bit, and entries past
        // the seventh shift beyond bit 7, so the narrowing back to byte drops them.
        for (int i = 0; i < flags.length; i++) {
            int enabled = Integer.parseInt(flags[i]);
            if (enabled == 1) {
                data |= (0x01 << (i + 1));
            } else {
                data &= ~(0x01 << (i + 1));
            }
        }
        return data;
    }

    /**
     * Reads only hours and minutes before ";". Example: "07:30;..." gives 7*3600 + 30*60 = 27000;
     * anything after the minutes is ignored.
     */
    public final int parseAlarmTime(String alarmStr) {
        String[] splits = alarmStr.split(";");
        String[] times = splits[0].split(":");
        int seconds = 0;

        int hours = Integer.parseInt(times[0]);
        int minutes = Integer.parseInt(times[1]);

        seconds = hours * 60 * 60;
        seconds += minutes * 60;

        return seconds;
    }

    // Resyncs the watch clock when it drifts more than three seconds from the phone.
    public final void checkWatchTime(byte[] in) {

        // The watch value is byte-reversed, converted to an int, then compared with the phone's
        // seconds since midnight. Example: phone 36000 and watch 35995 differ by 5, so syncClock
        // runs; close to midnight, 2 and 86399 also count as a large drift.
        int watchClock = TimeUtils.bytesToInt(TimeUtils.reverseBytes(in));

        Calendar now = Calendar.getInstance();

        int clock = now.get(Calendar.HOUR_OF_DAY) * 60 * 60;
        clock += now.get(Calendar.MINUTE) * 60;
        clock += now.get(Calendar.SECOND);

        Log.d(logTag, "now:" + clock + " watch time:" + watchClock);

        if (Math.abs(clock - watchClock) > 3) {
            syncClock();
        }
    }

    /**
     * Stores the UTF-8 text of the device name, firmware revision or software revision under its
     * preference key; null data and any other UUID are ignored. These are the three
     * characteristics notifyWatchReady reads.
     */
    public void storeDeviceInfo(UUID uuid, byte[] data) {
        if (data != null) {
            String value = new String(data, Charset.forName("UTF8"));

            String key;
            if (uuid.equals(GattUuids.deviceNameCharacteristic)) {
                key = "ref_key_device_name";
            } else if (uuid.equals(
                    GattUuids.firmwareRevisionCharacteristic)) {
                key = "ref_key_device_firmware_version";
            } else if (uuid.equals(
                    GattUuids.softwareRevisionCharacteristic)) {
                key = "ref_key_device_software_version";
            } else return;

            SettingsStore.putString2(key, value);
        }
    }

    /**
     * These getters return null when either the adapter or the GATT object is missing, so callers
     * must check for null before use.
     */
    public BluetoothDevice getConnectedDevice() {
        if (bluetoothAdapter == null || bluetoothGatt == null)
            return null;

        return bluetoothGatt.getDevice();
    }

    public String getConnectedAddress() {
        if (bluetoothAdapter == null || bluetoothGatt == null)
            return null;

        return bluetoothGatt.getDevice().getAddress();
    }

    public String getConnectedName() {
        if (bluetoothAdapter == null || bluetoothGatt == null)
            return null;

        return bluetoothGatt.getDevice().getName();
    }

    public BluetoothGatt getGatt() {
        return bluetoothGatt;
    }

    public List<BluetoothGattService> getServices() {
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    /**
     * Drops every pending command and clears the in-progress flag, so the next enqueue starts
     * immediately.
     */
    public void clearQueue() {
        opInProgress = false;
        gattOpQueue.clear();
    }

    /**
     * Returns null with no GATT object, and the platform returns null until service discovery has
     * finished; the helpers above treat a null service as "do nothing".
     */
    public BluetoothGattService findService(UUID l) {
        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getService(l);
    }

    /**
     * Each queued command keeps the GATT object that was current at enqueue time.
     */
    public void enqueueRead(BluetoothGattCharacteristic c) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }

        enqueueOperation(new ReadCharacteristicCommand(bluetoothGatt, c));
    }

    public void enqueueNotify(BluetoothGattCharacteristic c,
                              boolean enabled) {

        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(logTag, "BluetoothAdapter not initialized");
            return;
        }

        enqueueOperation(new SetNotificationCommand(bluetoothGatt, c, enabled));
    }

    /**
     * Holds both the service monitor and the queue lock, so adding a command and deciding whether
     * to start one cannot interleave with processNextOperation, which holds the same service
     * monitor.
     */
    public synchronized void enqueueOperation(final BaseCommand operation) {
        synchronized (gattOpQueue) {
            gattOpQueue.add(operation);

            processNextOperation(false);
        }
    }

    public final void sendAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts a characteristic event: the UUID string is always attached, and the value only
     * when it is non-null and non-empty, so receivers must allow EXTRA_DATA to be absent.
     */
    public final void sendCharacteristicAction(final String action,
                                               final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        final byte[] value = characteristic.getValue();
        final String uuid = characteristic.getUuid().toString();

        if (value != null && value.length > 0) {
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", value);
        }

        intent.putExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC", uuid);

        sendBroadcast(intent);
    }

    // 開始下個GATT命令
    public synchronized void processNextOperation(boolean completed) {
        // A caller that reports completion passes true, which clears the flag and cancels the
        // pending timeout; callers that only add work pass false and start a command only when
        // none is running.
        if (completed) {
            opInProgress = false;
            mainHandler.removeCallbacks(opTimeoutTask);
        }

        // Example: three writes enqueued back to back; the first executes at once and the other
        // two stay queued until a completion call with true starts the next.
        if (gattOpQueue.isEmpty() || opInProgress) {
            return;
        }

        BaseCommand operation = gattOpQueue.poll();

        opInProgress = true;

        operation.execute();

        // Each started command re-arms a 5000 ms timeout on the main handler, so a command that
        // never completes still fires opTimeoutTask.
        mainHandler.postDelayed(opTimeoutTask, 5000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
    }

    /**
     * Closes the connection, cancels every pending runnable on both handlers (scan, timeout and
     * sync tasks) and unregisters the receivers. unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered, for example when
     * initialize returned early, and the catch lets app.stopSession still run.
     */
    @Override
    public void onDestroy() {
        closeGatt();

        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        try {
            unregisterReceiver(adapterStateReceiver);
            unregisterReceiver(bondStateReceiver);

            if (Build.VERSION.SDK_INT >= 26) {
                unregisterReceiver(userPresentReceiver);
            }
        } catch (Exception e) {

        }
        app.stopSession();
    }

    /**
     * The negation of connectEnabled.
     */
    public static boolean isConnectBlocked(BluetoothLeService service) {
        return !service.connectEnabled;
    }

    /**
     * Starts emergency notification only when SOS email or SMS is enabled and all five listed
     * permissions are granted. If an email recipient exists (and the mail sender has a username)
     * or an SMS recipient exists, location lookup starts; otherwise a task is posted to the main
     * thread.
     */
    public final void notifyEmergencyContacts() {
        boolean mailCheck = SettingsStore
                .getBoolean("ref_key_sos_email_enabled", false);
        boolean smsCheck = SettingsStore
                .getBoolean("ref_key_sos_sms_enabled", false);

        if (!mailCheck && !smsCheck) {
            return;
        }

        if (!AppUtils.hasPermission(this, Manifest.permission.SEND_SMS))
            return;

        if (!AppUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            return;

        if (!AppUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))
            return;

        if (!AppUtils.hasPermission(this, Manifest.permission.INTERNET))
            return;

        if (!AppUtils.hasPermission(this, Manifest.permission.ACCESS_NETWORK_STATE))
            return;

        EmergencyHelper helper = new EmergencyHelper(this, true);

        boolean status = false;

        boolean hasEmailReceipts;
        // The email branch counts EMAIL rows in the receipts table; the SMS table is queried only
        // when no email recipient was found.
        if (helper.shouldSendEmail && helper.mailSender.username != null) {
            SQLiteDatabase db = DatabaseHelper.getDatabase(helper.context);
            List<String> receipts = new ArrayList<>();
            Cursor c = db.query("receipts", new String[]{"contract_data"},
                    "contact_category = ?", new String[]{"EMAIL"},
                    null, null, null, null);
            while (c.moveToNext()) {
                receipts.add(c.getString(0));
            }
            c.close();
            db.close();
            hasEmailReceipts = !receipts.isEmpty();
        } else {
            hasEmailReceipts = false;
        }

        if (hasEmailReceipts) {
            status = true;
        } else {
            boolean hasSmsReceipts;
            if (helper.shouldSendSms) {
                SQLiteDatabase db = DatabaseHelper.getDatabase(helper.context);
                List<String> receipts = new ArrayList<>();
                Cursor c = db.query("receipts", new String[]{"contract_data"},
                        "contact_category = ?", new String[]{"SMS"},
                        null, null, null, null);
                while (c.moveToNext()) {
                    receipts.add(c.getString(0));
                }
                c.close();
                db.close();
                hasSmsReceipts = !receipts.isEmpty();
            } else {
                hasSmsReceipts = false;
            }

            if (hasSmsReceipts) {
                status = true;
            }
        }

        if (status) {
            helper.startLocating();
        } else {
            new Handler(Looper.getMainLooper())
                    .post(new EmergencyNotifyTask(this));
        }
    }

    /**
     * Replays events missed since the stored disconnect time as watch alerts: first missed, new
     * call-log entries, then unread inbox SMS, each gated by its preference and read permission. A
     * missing disconnect time gives 0, which selects the whole history.
     */
    public final void notifyMissedEvents() {
        int count = 0;
        long disconnectTime =
                SettingsStore.getLong("ref_key_disconnectTime", 0L);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        Log.d(logTag, "disconnectTime: " + sdf.format(new Date(disconnectTime)));

        boolean missedEvents = false;

        Cursor c;

        if (SettingsStore.getBoolean("ref_key_notify_incoming_call_enabled", false)
                && AppUtils.hasPermission(this, Manifest.permission.READ_CALL_LOG)) {
            final String[] projection = new String[]{
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE,
                    CallLog.Calls.DATE,
                    CallLog.Calls.CACHED_NAME,
                    ""
            };

            // Type 3 is CallLog.Calls.MISSED_TYPE; together with NEW = 1 and the date bound this
            // selects unacknowledged missed calls since the disconnect.
            String selection = CallLog.Calls.TYPE + "=3 AND " +
                    CallLog.Calls.NEW + " =1 " + " AND " +
                    CallLog.Calls.DATE + " >= " + disconnectTime;

            c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    projection, selection, null, null);

            Log.d(logTag, "missed Call Count: " + c.getCount());

            while (c.moveToNext()) {
                long date = c.getLong(
                        c.getColumnIndex(CallLog.Calls.DATE));

                String phoneNumber = c.getString(
                        c.getColumnIndex(CallLog.Calls.NUMBER));

                String name = c.getString(
                        c.getColumnIndex(CallLog.Calls.CACHED_NAME));

                Log.d(logTag, "phoneNumber: " + phoneNumber);
                Log.d(logTag, "name: " + name);
                Log.d(logTag, "date: " + sdf.format(new Date(date)));

                // The cached contact name is preferred for the category lookup, with the number as
                // a fallback when no name is cached.
                int cat;
                if (name == null) {
                    cat = AppUtils.getCategoryByNumber(this, phoneNumber, 0);
                } else {
                    cat = AppUtils.getCategoryByName(this, name, 0);
                }

                // Category 9 is passed over. The first call whose alert write is accepted ends the
                // scan, and the early return below then skips the SMS check, so at most one
                // missed-call alert is sent.
                if (cat != 9 && writeWatchMode(cat)) {
                    missedEvents = true;
                    break;
                }

            }
            c.close();
        }

        if (missedEvents) {
            return;
        }

        // Example: no missed call matched and three unread SMS since the disconnect; each sender
        // is looked up in turn until writeWatchMode accepts one, so again at most one alert is
        // sent.
        if (SettingsStore.getBoolean("ref_key_notify_sms_enabled", false)
                && AppUtils.hasPermission(this, Manifest.permission.READ_SMS)) {
            Uri smsUri = Uri.parse("content://sms/inbox");
            final String[] projection = new String[]{"address", "date"};

            String selection = "read= 0" + " AND " +
                    "date >= " + disconnectTime;

            c = getContentResolver().query(smsUri,
                    projection, selection, null, null);

            count = c.getCount();
            Log.d(logTag, "unread SMS Count:" + count);

            if (count > 0) {
                while (c.moveToNext()) {
                    String name = c.getString(0);
                    long date = c.getLong(1);

                    Log.d(logTag, "readSMS- address:" + name + "  date:" + sdf.format(new Date(date)));

                    int cat = AppUtils.getCategoryByNumber(this, name, 1);

                    if (cat != 9 && writeWatchMode(cat)) {
                        break;
                    }
                }
            }
            c.close();
        }
    }

    /**
     * Plays the chosen beep ringtone once on the ring stream when the beep preference is on, and
     * schedules MediaReleaseTask to handle the player 2000 ms later.
     */
    public void playBeep() {
        boolean findPhoneNotify =
                SettingsStore.getBoolean(
                        "ref_key_beep", false);
        if (findPhoneNotify) {

            String ringtone =
                    SettingsStore.getString(
                            "ref_key_beep_ringtone_uri", null);

            // A local player that shadows the static find-phone player, so a beep never touches
            // the looping find-phone alarm or its saved volume.
            MediaPlayer ringtonePlayer = null;
            try {
                Uri alert = Uri.parse(ringtone);
                ringtonePlayer = new MediaPlayer();
                ringtonePlayer.setDataSource(this, alert);
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);

                ringtonePlayer.setLooping(false);
                ringtonePlayer.prepare();
                ringtonePlayer.start();

                mainHandler.postDelayed(new MediaReleaseTask(this,
                        ringtonePlayer), 2000);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in parsing, preparing or starting releases the player here, so no
                // player is left for the delayed task.
                if (ringtonePlayer != null) {
                    ringtonePlayer.release();
                }
            }
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Registers this instance with the application, refreshes connectEnabled and runs initialize
     * on each start command; START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        app.bluetoothService = this;
        connectEnabled = DeviceWhitelist.isWhitelistedDevice();
        initialize();
        return START_STICKY;
    }

    /**
     * Reconnects to the saved address only when the adapter is on and connectionState is not 2,
     * with connectEnabled as the autoConnect flag.
     */
    public void reconnectLastDevice() {
        if (bluetoothAdapter == null || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON)
            return;

        String savedAddress = SettingsStore.getString("ref_key_device_address", null);

        if (savedAddress != null && connectionState != 2) {
            connect(savedAddress, connectEnabled);
        }
    }

    public void connectTo(String address, boolean autoConnect) {
        if (address == null) return;

        connect(address, autoConnect);
    }

    /**
     * Setting the flag posts the OTA-prepare task to the main thread; clearing it cancels the
     * prepare toast if one exists.
     */
    public void setWaitingForUser(boolean set) {
        waitingForUser = set;

        if (set) {
            new Handler(Looper.getMainLooper())
                    .post(new OtaPrepareTask(this));
        } else if (otaPrepareToast != null) {
            otaPrepareToast.cancel();
        }
    }

    /**
     * Rings the phone at maximum alarm volume until stopFindPhoneAlarm is called. Nothing happens
     * when the preference is off or a player already exists, and the notification and activity are
     * skipped as well.
     */
    public final void startFindPhone() {

        boolean findPhoneEnabled = SettingsStore.getBoolean("ref_key_find_phone_enabled", true);
        boolean findPhoneNotify = SettingsStore.getBoolean("ref_key_find_phone_notify", true);

        if (findPhoneEnabled) {
            Uri alert;
            // The default alarm tone is tried first, then the notification tone, then the
            // ringtone.
            alert = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);

            if (alert == null) {
                alert = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);

                if (alert == null) {
                    alert = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
                }
            }

            if (ringtonePlayer == null) {
                ringtonePlayer = new MediaPlayer();
                try {
                    ringtonePlayer.setDataSource(this, alert);

                    // The current alarm volume is saved before it is raised, so stopFindPhoneAlarm
                    // or the failure path below can restore it.
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, AudioManager.FLAG_PLAY_SOUND);
                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                    ringtonePlayer.setLooping(true);
                    ringtonePlayer.prepare();
                    ringtonePlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the player is released and the field set to null, so a later call
                    // can try again, and the volume is restored if the audio manager was obtained.
                    ringtonePlayer.reset();
                    ringtonePlayer.release();
                    ringtonePlayer = null;
                    if (audioManager != null) {
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                }

                Intent x = new Intent(this, FindPhoneDialogActivity.class);
                x.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, "my_notification_channel");

                notificationBuilder.
                        setSmallIcon(AppUtils.getNotificationIcon());
                notificationBuilder.setColor(Color.BLACK);

                notificationBuilder.setContentTitle(getResources()
                        .getString(R.string.fp_notification_title));
                notificationBuilder.setContentText(getResources()
                        .getString(R.string.fp_notification_text));

                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, x,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);

                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setOngoing(true);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Notification id 1 is posted only when find-phone notifications are enabled; the
                // dialog activity is opened directly only while the app is in the foreground, and
                // otherwise it is reached through the notification.
                if (findPhoneNotify) {
                    notificationManager.
                            notify(1, notificationBuilder.build());
                }

                if (app.isInForeground()) {
                    startActivity(x);
                }
            }
        }

    }

    /**
     * Looks up the quick-dial number for a priority. With no number it posts a notification (id 3)
     * that opens the quick-dial preferences; with one it opens a confirm activity or dials
     * directly, depending on the dial-confirm preference.
     */
    public final void dialQuickContact(int priority) {
        if (!SettingsStore.getBoolean("ref_key_quick_dial_enabled", true)) return;

        String phoneNumber;

        SQLiteDatabase db = DatabaseHelper.getDatabase(getApplicationContext());

        // The priority is written into the selection. Example: priority 2 gives "priority=2", and
        // the first matching row's number is used.
        Cursor c = db.query("quick_dial_phone",
                new String[]{"contract_number"},
                "priority=" + (long) priority,
                null,
                null, null, null, null);

        if (c.moveToFirst()) {
            phoneNumber = c.getString(0);
        } else {
            phoneNumber = null;
        }

        // Cleanup
        c.close();
        db.close();

        // No row and an empty number are handled the same way; the notification title ends with
        // the priority, so the user can see which slot is unset.
        if (phoneNumber == null || phoneNumber.equals("")) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "my_notification_channel");

            notificationBuilder.
                    setSmallIcon(AppUtils.getNotificationIcon());
            notificationBuilder.setColor(Color.BLACK);
            notificationBuilder.setWhen(System.currentTimeMillis());

            notificationBuilder.
                    setContentTitle(getResources().getString(R.string.qd_notification_title) + priority);
            notificationBuilder.setContentText(getResources().getString(
                    R.string.qd_notification_text));

            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setAutoCancel(true);

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; the acquire timeout
            // caps how long the lock can be held.
            int flags = PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP;

            PowerManager.WakeLock wakeLock = pm.newWakeLock(flags, "TAG");
            wakeLock.acquire(1000);

            Intent x = new Intent(this, PreferencesActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            x.putExtra("ref_key", "quick_dial");

            wakeLock.release();

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, x, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(3, notificationBuilder.build());
        } else {
            // With confirmation on, the confirm activity receives the priority as contact_id along
            // with the number; otherwise AppUtils dials at once.
            boolean dial_confirm = SettingsStore.getBoolean("ref_key_dial_confirm", false);

            if (dial_confirm) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                int flags = PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP;

                PowerManager.WakeLock wakeLock = pm.newWakeLock(flags, "TAG");
                wakeLock.acquire(5000);

                Intent x = new Intent(this, QuickDialConfirmActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                x.putExtra("contact_id", priority);
                x.putExtra("phone_number", phoneNumber);

                startActivity(x);
                wakeLock.release();
            } else {
                AppUtils.dialNumber(this, phoneNumber);
            }
        }
    }

    /**
     * Queues a read of the watch clock: the single combined time characteristic under the new
     * protocol, or the clock characteristic under the old one.
     */
    public final void sendClockRequest() {
        BluetoothGattService clockService =
                findService(GattUuids.clockAlarmService);

        if (clockService != null) {

            if (AppUtils.isNewProtocol()) {

                BluetoothGattCharacteristic osTimeCharacteristic =
                        clockService.getCharacteristic(GattUuids.localTimeCharacteristic);
                if (osTimeCharacteristic != null) {
                    enqueueRead(osTimeCharacteristic);
                }
            } else {
                BluetoothGattCharacteristic clockCharacteristic =
                        clockService.getCharacteristic(GattUuids.localClockCharacteristic);
                if (clockCharacteristic != null) {
                    enqueueRead(clockCharacteristic);
                }
            }
        }
    }

    /**
     * Queues reads of the device name (only if the characteristic is readable), then the firmware
     * revision and the software revision, which are the three UUIDs storeDeviceInfo saves.
     */
    public void notifyWatchReady() {
        if (bluetoothGatt == null) return;

        if (connectionState != 2) return;

        // The generic access service is looked up through the application's registered service
        // rather than this instance.
        BluetoothGattService genericService = app.bluetoothService
                .findService(GattUuids.genericAccessService);

        if (genericService != null) {
            BluetoothGattCharacteristic nameCharacteristic = genericService
                    .getCharacteristic(GattUuids.deviceNameCharacteristic);

            if (nameCharacteristic == null) return;

            final int charaProp = nameCharacteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                app.bluetoothService
                        .enqueueRead(nameCharacteristic);
            }
        }

        BluetoothGattService infoService = findService(
                GattUuids.deviceInfoService);
        if (infoService != null) {
            final BluetoothGattCharacteristic firmwareCharacteristic =
                    infoService.getCharacteristic(GattUuids.firmwareRevisionCharacteristic);

            if (firmwareCharacteristic != null) {
                enqueueRead(firmwareCharacteristic);
            }

            final BluetoothGattCharacteristic softwareCharacteristic =
                    infoService.getCharacteristic(GattUuids.softwareRevisionCharacteristic);

            if (softwareCharacteristic != null) {
                enqueueRead(softwareCharacteristic);
            }
        }
    }


    /**
     * Builds a warranty mail and hands it to WarrantyMailTask. The extended variant carries only
     * the id and sets extend to 2; the normal one lists the activation date, country, currency and
     * price and sets send to true. Both flags are set on w before the task runs.
     */
    public void sendWarrantyMail(final Warranty w,
                                 boolean extended) {
        WarrantyMailSender api = new WarrantyMailSender("", "MAIL_PASSWORD_PLACEHOLDER");
        String title, detail;

        if (extended) {
            title = getString(R.string.warranty_mail_title) + "-Extended";

            detail = "" + w.id +
                    "\nExtended Warranty:YES";

            w.extend = 2;
        } else {
            // Example: country "TW" in an English locale gives "(TW)Taiwan"; the display name
            // follows the device's default locale.
            String country = "(" + w.country + ")" + new Locale("", w.country).getDisplayCountry(Locale.getDefault());
            title = getString(R.string.warranty_mail_title);

            detail = "" + w.id +
                    "\nActive Date:" +
                    new SimpleDateFormat("yyyy/MM/dd").format(new Date(w.activeDate)) +
                    "\nCountry:" + country +
                    "\nCurrency:" + w.currency +
                    "\nPrice:" + w.price;

            w.send = true;
        }

        WarrantyMailTask task = new WarrantyMailTask(this, api, title, detail, w);
        task.execute();
    }
}
