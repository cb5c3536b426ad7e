/*
 * Receives Bluetooth LE GATT callbacks for a watch connection and turns them into app actions on
 * the owning BluetoothLeService. Notifications and reads are sorted by characteristic UUID.
 * Gesture codes trigger phone-side actions, step and pedometer payloads are decoded into the
 * database or step stores, and break-reminder data drives alarms and notifications.
 * Firmware-update status and write completions are rebroadcast as "BluetoothGattUpdate" intents
 * that carry a step number. Read, write and descriptor-write completions call
 * processNextOperation(true) so the service can move to its next queued GATT operation.
 * connectionState is set to 2 on connect and 0 on disconnect, and a successful connection leads
 * through delayed mainHandler tasks to service discovery and then to staggered setup tasks.
 */
package app.ui;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.UUID;

import app.data.AlarmScheduler;
import app.data.BluetoothInputDeviceHelper;
import app.data.BreakReminderAlarm;
import app.data.DailyStepRecord;
import app.data.DatabaseHelper;
import app.data.ReminderScheduler;
import app.data.SettingsStore;
import app.data.StepsCalculator;
import app.data.StepsStore;
import app.data.TimeUtils;
import app.ota.SpotaUuids;
import app.util.AppUtils;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.receiver.MyNotificationListenerService;
import tw.com.pridador.imovementwatch.suota.ConfirmUpdateActivity;
import tw.com.pridador.imovementwatch.suota.DeviceActivity;
import tw.com.pridador.imovementwatch.suota.GetFWInfoIntentService;
import tw.com.pridador.imovementwatch.suota.OtaSettingsActivity;

/**
 * BluetoothGattCallback implementation for BluetoothLeService.
 */
public class BleGattCallback extends BluetoothGattCallback {

    /**
     * The owning service. Every callback reads and changes its connection state, handlers,
     * operation queue and broadcasts through this reference.
     */
    public final BluetoothLeService service;

    public BleGattCallback(BluetoothLeService service) {
        this.service = service;
    }

    /**
     * Handles notifications pushed by the watch. The switch on the UUID string decodes the watch's
     * own characteristics first. Afterwards every changed characteristic, matched or not, is
     * broadcast as ACTION_DATA_AVAILABLE. The firmware-update status characteristic is also
     * decoded into a BluetoothGattUpdate broadcast.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        String uuid = characteristic.getUuid().toString();
        Log.d(BluetoothLeService.logTag, uuid + "  onCharacteristicChanged ");
        switch (uuid) {
            case "0000ffa1-0000-1000-8000-00805f9b34fb":
                // Only the first byte is logged; nothing else changes for this characteristic.
                if (data != null && data.length > 0) {
                    Log.d(BluetoothLeService.logTag, "FUNC_ENABLE:" + data[0]);
                }
                break;
            case "0000ffa3-0000-1000-8000-00805f9b34fb":
                if (data == null || data.length == 0) {
                    break;
                }
                // data[0] is a signed byte, so only codes 0 to 11 are matched. Any other value,
                // including negative ones, falls to default and is ignored.
                switch (data[0]) {
                    case 0:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:none");
                        break;
                    case 1:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:tap");
                        break;
                    case 2:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:rotate");
                        break;
                    case 3:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:emergency");
                        BluetoothLeService.triggerEmergencyNotify(service);
                        break;
                    case 4:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:find phone");
                        BluetoothLeService.triggerFindPhone(service);
                        // The find-phone reply goes through the application's service instance
                        // rather than this callback's service. It is sent only when that instance
                        // reports connectionState 2, the value this class sets on a successful
                        // connection.
                        MyApplication application = (MyApplication) MyApplication.instance;
                        BluetoothLeService bluetoothService = application.bluetoothService;
                        if (bluetoothService != null && bluetoothService.connectionState == 2) {
                            BluetoothGattService gattService = bluetoothService.findService(WatchUuids.CONTROL_SERVICE_UUID);
                            if (gattService != null) {
                                BluetoothGattCharacteristic characteristic2 = gattService.getCharacteristic(WatchUuids.CONTROL_CHAR_UUID);
                                if (characteristic2 != null) {
                                    // A one-byte value of 13 is queued as a write on the control
                                    // characteristic. If the service or characteristic isn't
                                    // found, the phone-side trigger above has still run, but
                                    // nothing is sent back.
                                    characteristic2.setValue(new byte[]{13});
                                    application.bluetoothService.enqueueWrite(characteristic2);
                                }
                            }
                        }
                        break;
                    case 5:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:start pedometer");
                        break;
                    case 6:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:quick_dial_1");
                        // Codes 6, 7 and 8 map to quick-dial slots 1, 2 and 3.
                        BluetoothLeService.triggerDialFor(service, 1);
                        break;
                    case 7:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:quick_dia_2");
                        BluetoothLeService.triggerDialFor(service, 2);
                        break;
                    case 8:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:quick_dial_3");
                        BluetoothLeService.triggerDialFor(service, 3);
                        break;
                    case 9:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:wakeup");
                        service.playBeep();
                        break;
                    case 10:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:stop pedometer");
                        break;
                    case 11:
                        Log.d(BluetoothLeService.logTag, "GESTURE_EVENT_VALUE:passive timeout");
                        break;
                    default:
                        break;
                }
                break;
            case "0000ffa4-0000-1000-8000-00805f9b34fb":
                // Pedometer record
                if (data != null && data.length == 15) {
                    Log.d(BluetoothLeService.logTag, "GESTURE_SERVICE:Pedometer record:" + data[0]);
                    // The 15 bytes are laid out as follows: byte 0 is only logged, bytes 1 to 4
                    // are the day index, 5 to 8 the seconds into that day, 9 to 12 the elapsed
                    // time, and 13 to 14 the step count. Each group is reversed before bytesToInt
                    // converts it.
                    byte[] dayBytes = {data[1], data[2], data[3], data[4]};
                    byte[] secondsBytes = {data[5], data[6], data[7], data[8]};
                    byte[] elapseBytes = {data[9], data[10], data[11], data[12]};
                    byte[] stepsBytes = {data[13], data[14]};
                    byte[] dayReversed = TimeUtils.reverseBytes(dayBytes);
                    byte[] secondsReversed = TimeUtils.reverseBytes(secondsBytes);
                    byte[] elapseReversed = TimeUtils.reverseBytes(elapseBytes);
                    byte[] stepsReversed = TimeUtils.reverseBytes(stepsBytes);
                    int dayIndex = TimeUtils.bytesToInt(dayReversed);
                    int seconds = TimeUtils.bytesToInt(secondsReversed);
                    Calendar calendar = TimeUtils.getDateForDayIndex(dayIndex);
                    // A seconds value of 3600 puts the record at
                    // 01:00 on the reported day.
                    calendar.add(Calendar.SECOND, seconds);
                    SQLiteDatabase database = DatabaseHelper.getDatabase(service.getApplicationContext());
                    // A record already stored with the same date_time is skipped, so a record sent
                    // twice produces one row. If the query returns no row, the count is taken as
                    // 0.
                    Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM steps WHERE "
                            + "date_time = " + calendar.getTimeInMillis(), null);
                    int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
                    cursor.close();
                    if (count <= 0) {
                        int steps = TimeUtils.bytesToInt(stepsReversed);
                        long timeInMillis = calendar.getTimeInMillis();
                        long elapseTime = TimeUtils.bytesToInt(elapseReversed);
                        // Distance and calories are per-step factors multiplied by the step count.
                        // For example, 2000 steps with a per-step distance of 0.7 stores 1400.0 in
                        // distances.
                        double stepCount = steps;
                        double distancePerStep = StepsCalculator.getDistancePerStep();
                        double caloriesPerStep = StepsCalculator.getCaloriesPerStep();
                        ContentValues values = new ContentValues();
                        values.put("date_time", Long.valueOf(timeInMillis));
                        values.put("elapse_time", Long.valueOf(elapseTime));
                        values.put("steps", Long.valueOf(steps));
                        values.put("distances", Double.valueOf(distancePerStep * stepCount));
                        values.put("calories", Double.valueOf(caloriesPerStep * stepCount));
                        database.insert("steps", null, values);
                    }
                    // The database is closed on both the insert path and the skip path.
                    database.close();
                } else {
                    Log.d(BluetoothLeService.logTag, "Pedometer data error");
                }
                break;
            case "0000ffa2-0000-1000-8000-00805f9b34fb":
                // Break reminder
                if (data != null) {
                    // The schedule is applied for every non-null payload. The notification below
                    // depends only on the user's settings and the time of day.
                    BreakReminderAlarm.applyReminderSchedule(data);

                    boolean br_enabled = SettingsStore.getBooleanFor("ref_key_break_reminder_enabled", false);
                    if (br_enabled) {
                        // The do-not-disturb setting is a "start-end" string split at the hyphen.
                        // With the default "21:00-08:00", the start is "21:00" and the end is
                        // "08:00". The reminder is shown only when the current time is outside
                        // that range.
                        String dnd = SettingsStore.getStringFor("ref_key_do_not_disturb_period", "21:00-08:00");
                        String[] ranges = dnd.split("-");
                        String start_str = ranges[0];
                        String end_str = ranges[1];
                        boolean not_within_range = !TimeUtils.isWithinTimeRange(start_str, end_str);
                        if (not_within_range) {
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service.getApplicationContext(), "my_notification_channel");
                            int iconId = AppUtils.getNotificationIcon();
                            mBuilder.setSmallIcon(iconId);
                            mBuilder.setColor(Color.BLACK);
                            long timeMs = System.currentTimeMillis();
                            mBuilder.setWhen(timeMs);
                            mBuilder.setContentTitle(service.getResources().getString(R.string.br_notification_title));
                            mBuilder.setContentText(service.getResources().getString(R.string.br_notification_message));
                            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            mBuilder.setAutoCancel(true);
                            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Notification id 4 is fixed, so a new reminder replaces one that is
                            // still showing rather than adding another.
                            nm.notify(4, mBuilder.build());
                            AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
                            int mode = am.getRingerMode();
                            // In silent or vibrate mode, extra vibration or
                            // sound is added only when the phone itself would stay quiet.
                            if (mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE) {
                                if (SettingsStore.getBooleanFor("ref_key_br_silence_vibrate", false)) {
                                    Vibrator v = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
                                    if (v.hasVibrator()) {
                                        v.vibrate(500L);
                                    }

                                }

                                if (SettingsStore.getBooleanFor("ref_key_br_silence_ringing", false)) {
                                    // If no default notification sound is set, the URI is null and
                                    // nothing plays.
                                    Uri notification = RingtoneManager.getActualDefaultRingtoneUri(service.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                                    if (notification != null) {
                                        // A new MediaPlayer is built for each reminder and
                                        // prepared synchronously. If any step throws, the player
                                        // is released here; on success the completion listener is
                                        // set after start().
                                        MediaPlayer r = new MediaPlayer();
                                        try {
                                            r.setDataSource(service.getApplicationContext(), notification);
                                            // The sound plays at
                                            // alarm volume regardless of the notification volume.
                                            r.setAudioStreamType(AudioManager.STREAM_ALARM);
                                            r.setLooping(false);
                                            r.prepare();
                                            r.start();
                                            r.setOnCompletionListener(new AlarmCompletionListener(BleGattCallback.this));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            r.release();
                                        }

                                    }

                                }
                            }
                        }
                    }
                }
                break;
            case "0000ffa9-0000-1000-8000-00805f9b34fb":
                // Only 20-byte payloads are accepted. Byte 0 is only logged, byte 1 gives the hour
                // used for the last-update time, and the whole payload goes to saveStepData.
                if (data != null && data.length == 20) {
                    int start = data[0];
                    int end = data[1];
                    Log.d(BluetoothLeService.logTag, "New_24HSteps record from :" + start);
                    Log.d(BluetoothLeService.logTag, "New_24HSteps record to:" + end);
                    StepsCalculator.saveStepData(data);
                    Calendar c = Calendar.getInstance();
                    // The stored last-update time
                    // is the top of the hour given by end.
                    c.set(Calendar.MINUTE, 0);
                    // An end of 24 or more means the previous day. For example, end 26 moves the
                    // calendar back one day and sets hour 2.
                    if (end >= 24) {
                        c.add(Calendar.DAY_OF_MONTH, -1);
                        end -= 24;
                    }
                    c.set(Calendar.HOUR_OF_DAY, end);
                    SettingsStore.putLong2("ref_key_last_update_datetime", c.getTimeInMillis());
                } else {
                    Log.d(BluetoothLeService.logTag, "data error");
                }
                break;
            default:
                break;
        }

        // Runs after the switch for every notification, so listeners get the raw value of both
        // unmatched and already-handled characteristics.
        BluetoothLeService.sendCharacteristicAction(service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        // SUOTA status notification
        byte[] statusValue = characteristic.getValue();
        if (characteristic.getUuid().equals(SpotaUuids.SERV_STATUS_CHAR_UUID) && statusValue != null && statusValue.length > 0) {
            // The status bytes are read as a signed big-endian number and formatted with "%#10x".
            // This pads to ten characters with leading spaces, which is why the comparisons use
            // trim(). For example, a single byte 0x10 gives 16, then "      0x10", then step 3.
            BigInteger integer = new BigInteger(statusValue);
            int step_value = -1;
            int error_value = -1;
            int memDev_value = -1;

            int mem_type = integer.intValue();
            String memory_type = String.format("%#10x", mem_type);
            Log.d("changed", memory_type);
            if (memory_type.trim().equals("0x10")) {
                step_value = 3;
            } else if (memory_type.trim().equals("0x2")) {
                // For status 0x2, the reported step depends on the update mode held by the open
                // DeviceActivity: mode 1 gives 5, any other mode gives 8.
                if (DeviceActivity.instance.updater.mode == 1) {
                    step_value = 5;
                } else {
                    step_value = 8;
                }
            } else if (memory_type.trim().equals("0x3") || memory_type.trim().equals("0x1")) {
                // Statuses 1 and 3 are passed on unchanged as the memory-device value rather than
                // as a step.
                memDev_value = mem_type;
            } else {
                // The hex digits are parsed as a hexadecimal number, so a status of 0x0c is reported
                // as error 12.
                error_value = Integer.parseInt(memory_type.trim().replace("0x", ""), 16);
            }

            // Each branch above sets exactly one of the three values and leaves the others at -1.
            // Receivers can therefore tell which kind of status arrived.
            if (step_value >= 0 || error_value >= 0 || memDev_value >= 0) {
                Intent intent = new Intent();
                intent.setAction("BluetoothGattUpdate");
                intent.putExtra("step", step_value);
                intent.putExtra("error", error_value);
                intent.putExtra("memDevValue", memDev_value);
                service.sendBroadcast(intent);
            }
        }
    }

    /**
     * Handles completed reads. A successful value is broadcast first, and
     * processNextOperation(true) runs whatever the status, so a failed read still lets the queue
     * advance. The value is then decoded by UUID. Only the watch-time and today-steps branches can
     * reach the toast cancel at the end, and only when that toast exists; every other branch
     * returns early.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothLeService.sendCharacteristicAction(service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }
        Log.d(BluetoothLeService.logTag, characteristic.getUuid() + "  onCharacteristicRead ");
        service.processNextOperation(true);
        UUID uuid = characteristic.getUuid();
        //check if the UUID is watch time
        if (uuid.equals(WatchUuids.WATCH_TIME_CHAR_UUID)) {
            byte[] value = characteristic.getValue();
            // Both watch-time characteristics feed checkWatchTimeFor; this one passes its whole
            // value.
            BluetoothLeService.checkWatchTimeFor(service, value);
            if (BluetoothLeService.getConnectingToast(service) == null) {
                return;
            }
        } else if (uuid.equals(WatchUuids.WATCH_TIME_EXT_CHAR_UUID)) {
            byte[] data = characteristic.getValue();
            if (data != null && data.length >= 8) {
                // The extended form needs at least 8 bytes and carries the 4 watch-time bytes at
                // offsets 4 to 7.
                byte[] watchtime = new byte[]{data[4], data[5], data[6], data[7]};
                BluetoothLeService.checkWatchTimeFor(service, watchtime);
            }
            return;
        } else if (uuid.equals(WatchUuids.BREAK_REMINDER_CHAR_UUID)) {
            byte[] brSchedule = characteristic.getValue();
            if (brSchedule != null) {
                BreakReminderAlarm.applyReminderSchedule(brSchedule);
            }
            return;
        } else if (uuid.equals(WatchUuids.DEVICE_INFO_CHAR_UUID) || uuid.equals(WatchUuids.DEVICE_EXTRA_INFO_CHAR_UUID)) {
            service.storeDeviceInfo(uuid, characteristic.getValue());
            return;
        } else if (uuid.equals(WatchUuids.FIRMWARE_VERSION_CHAR_UUID)) {
            byte[] fwver = characteristic.getValue();
            service.storeDeviceInfo(uuid, fwver);
            if (fwver != null) {
                // The version string decides what happens next. A "G25O1" prefix starts a
                // background firmware-info fetch and records the check time. Any other "G25"
                // prefix, when hasLongTermCamera() is true, marks the service busy and moves on to
                // bonding. Anything else clears busy. The "G25O1" test must come first because
                // that prefix also starts with "G25".
                String fw = new String(fwver, Charset.forName("UTF8"));
                if (fw.startsWith("G25O1")) {
                    String url = AppUtils.getFirmwareInfoUrl();
                    GetFWInfoIntentService.startBackgroundFetch(service, url);
                    SettingsStore.putLong2("ref_key_ota_last_check_time", System.currentTimeMillis());
                } else if (fw.startsWith("G25") && AppUtils.hasLongTermCamera()) {
                    // Busy is set before the bond state is checked and is not cleared in this
                    // branch, so it stays set while pairing or helper setup goes on.
                    BluetoothLeService.setBusyFor(service, true);
                    BluetoothDevice mypairedDevice = service.getConnectedDevice();
                    if (mypairedDevice != null) {
                        // An unbonded device starts pairing. A bonded one gets an input-device
                        // helper, created only if the service doesn't already hold one.
                        switch (mypairedDevice.getBondState()) {
                            // Any other state, such as
                            // bonding in progress, does nothing.
                            case BluetoothDevice.BOND_NONE:
                                Log.d(BluetoothLeService.logTag, "Bond state is none, start pairing...");
                                service.createBond(mypairedDevice);
                                return;
                            case BluetoothDevice.BOND_BONDED:
                                if (BluetoothLeService.getInputDeviceHelper(service) == null) {
                                    BluetoothLeService.setInputDeviceHelper(service, new BluetoothInputDeviceHelper(service.getApplicationContext(), BluetoothLeService.getConnectionListener(service)));
                                }

                                return;
                            default:
                                return;
                        }
                    }
                } else {
                    BluetoothLeService.setBusyFor(service, false);
                }
            }
            return;
        } else if (uuid.equals(WatchUuids.TODAY_STEPS_CHAR_UUID)) {
            byte[] step_value = characteristic.getValue();
            if (step_value != null) {
                Application sr = MyApplication.instance;
                // Today's record is keyed by local midnight.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long epoch = c.getTimeInMillis();
                int steps;
                int activeTime = 0;

                // A 4-byte value is the step count alone. A 6-byte value adds a 2-byte active time
                // in bytes 4 and 5. Each field's bytes are passed to bytesToInt in reverse order.
                // Any other length stores 0 steps and 0 active time.
                if (step_value.length == 4) {
                    steps = TimeUtils.bytesToInt(TimeUtils.reverseBytes(step_value));
                } else if (step_value.length == 6) {
                    steps = TimeUtils.bytesToInt(new byte[]{step_value[3], step_value[2], step_value[1], step_value[0]});
                    activeTime = TimeUtils.bytesToInt(new byte[]{step_value[5], step_value[4]});
                } else {
                    steps = 0;
                }

                // Today's row is updated in place if one exists for midnight. Otherwise it is
                // inserted with the current step target, which defaults to 10000. The store's
                // database is closed afterwards.
                StepsStore StepsDB = new StepsStore(sr);
                DailyStepRecord stepData = StepsDB.getRecordByDate(epoch);
                if (stepData != null) {
                    stepData.setSteps(steps);
                    stepData.setActiveTime(activeTime);
                    StepsDB.updateRecord(stepData);
                } else {
                    StepsDB.insertRecord(epoch, steps, activeTime, null, SettingsStore.getInt("ref_key_steps_target", 10000));
                }

                StepsDB.database.close();
            }

            if (BluetoothLeService.getConnectingToast(service) == null) {
                return;
            }
        } else {
            if (uuid.equals(WatchUuids.STEPS_HISTORY_CHAR_UUID)) {
                byte[] pedometer_data = characteristic.getValue();
                // Payloads shorter than 20 bytes are ignored, and so is a day index of 0.
                if (pedometer_data == null || pedometer_data.length < 20) {
                    return;
                }

                Application app = MyApplication.instance;
                int dayOfEpoch = TimeUtils.bytesToInt(new byte[]{pedometer_data[3], pedometer_data[2], pedometer_data[1], pedometer_data[0]});
                if (dayOfEpoch == 0) {
                    return;
                }
                Calendar c = TimeUtils.getDateForDayIndex(dayOfEpoch);
                long[] record;
                long[] activeTime;
                // A 20-byte payload holds four 4-byte step counts at offsets 4, 8, 12 and 16, with
                // no active time. A 28-byte payload holds four 6-byte groups at offsets 4, 10, 16
                // and 22. Each group is a 4-byte count followed by a 2-byte active time, and every
                // field's bytes are passed in reverse order.
                if (pedometer_data.length == 20) {
                    record = new long[]{
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[7], pedometer_data[6], pedometer_data[5], pedometer_data[4]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[11], pedometer_data[10], pedometer_data[9], pedometer_data[8]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[15], pedometer_data[14], pedometer_data[13], pedometer_data[12]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[19], pedometer_data[18], pedometer_data[17], pedometer_data[16]})};
                    activeTime = new long[]{0, 0, 0, 0};
                } else if (pedometer_data.length == 28) {
                    record = new long[]{
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[7], pedometer_data[6], pedometer_data[5], pedometer_data[4]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[13], pedometer_data[12], pedometer_data[11], pedometer_data[10]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[19], pedometer_data[18], pedometer_data[17], pedometer_data[16]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[25], pedometer_data[24], pedometer_data[23], pedometer_data[22]})};
                    activeTime = new long[]{
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[9], pedometer_data[8]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[15], pedometer_data[14]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[21], pedometer_data[20]}),
                            TimeUtils.bytesToInt(new byte[]{pedometer_data[27], pedometer_data[26]})};
                } else {
                    record = new long[]{0, 0, 0, 0};
                    activeTime = new long[]{0, 0, 0, 0};
                }

                StepsStore StepsDB = new StepsStore(app);
                long epoch = c.getTimeInMillis();
                // one record per day, going back from the reported day
                for (int i = 0; i <= 3; i++) {
                    // Each day's row is updated in place when one exists; otherwise it is inserted
                    // with the current step target, which defaults to 10000.
                    DailyStepRecord stepData = StepsDB.getRecordByDate(epoch);
                    if (stepData != null) {
                        stepData.setSteps(record[i]);
                        stepData.setActiveTime(activeTime[i]);
                        StepsDB.updateRecord(stepData);
                    } else {
                        int target = SettingsStore.getInt("ref_key_steps_target", 10000);
                        StepsDB.insertRecord(epoch, record[i], activeTime[i], null, target);
                    }

                    // The epoch steps back a fixed 86400000 ms (24 hours) per pass. record[0]
                    // lands on the reported day and record[3] on the day three earlier.
                    epoch -= 86400000L;
                }

                StepsDB.database.close();
            } else if (uuid.equals(WatchUuids.STEP_DATA_CHAR_UUID)) {
                byte[] stepData = characteristic.getValue();
                // Passed straight to saveStepData, the same routine that 20-byte notifications on
                // the ffa9 characteristic use.
                StepsCalculator.saveStepData(stepData);
            }
            return;
        }
        // Reached only from the watch-time and today-steps branches, after their check that the
        // toast is not null.
        BluetoothLeService.getConnectingToast(service).cancel();
    }

    /**
     * Handles completed writes. A failed write re-queues the same characteristic for another
     * attempt. A successful one is broadcast as ACTION_DATA_WRITE_DONE and, for firmware-update
     * characteristics, may report a progress step or send the next patch chunk.
     * processNextOperation(true) runs in both cases so queued operations keep moving.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(BluetoothLeService.logTag, characteristic.getUuid() + " write failed.");

            service.enqueueWrite(characteristic);
        } else {
            Log.d(BluetoothLeService.logTag, characteristic.getUuid() + " onCharacteristicWrite ");
            BluetoothLeService.sendCharacteristicAction(service, "com.example.bluetooth.le.ACTION_DATA_WRITE_DONE", characteristic);
            int state = -1;

            // A completed memory-device write reports step 4. A patch-length write reports 5 in
            // updater mode 1 and 7 otherwise. GPIO map and patch data report no step.
            if (characteristic.getUuid().equals(SpotaUuids.MEM_DEV_CHAR_UUID)) {

                state = 4;
            } else if (characteristic.getUuid().equals(SpotaUuids.PATCH_LEN_CHAR_UUID)) {

                if (DeviceActivity.instance.updater.mode == 1) {
                    state = 5;
                } else {
                    state = 7;
                }
            } else if (characteristic.getUuid().equals(SpotaUuids.GPIO_MAP_CHAR_UUID)) {

            } else if (characteristic.getUuid().equals(SpotaUuids.PATCH_DATA_CHAR_UUID)) {

                // Each completed patch-data write sends the next chunk until chunkNumber becomes -1.
                if (DeviceActivity.instance.updater.chunkNumber != -1) {

                    Log.d(BluetoothLeService.logTag, "Next block in chunk " + DeviceActivity.instance.updater.chunkNumber);
                    DeviceActivity.instance.updater.sendNextChunk();

                }
            }

            // state stays -1 when no step-reporting characteristic matched, so nothing is
            // broadcast.
            if (state > 0) {
                Intent intent = new Intent();
                intent.setAction("BluetoothGattUpdate");
                intent.putExtra("step", state);
                service.sendBroadcast(intent);
            }
        }
        service.processNextOperation(true);
    }

    /**
     * Tracks connect and disconnect. connectionState is set to 2 on a successful connection and to
     * 0 on disconnect. The disconnect branch reads the previous value first, so it can tell
     * whether a live connection was lost.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A connected state with a failing status is treated as a failed attempt. The stored
            // Gatt is closed and cleared, and a scan restart is scheduled 1200 ms later if
            // connecting is enabled.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (BluetoothLeService.getBluetoothGatt(service) != null) {
                    BluetoothLeService.getBluetoothGatt(service).close();
                    BluetoothLeService.setBluetoothGatt(service, (BluetoothGatt) null);
                }
                if (BluetoothLeService.isConnectEnabled(service)) {
                    service.mainHandler.postDelayed(service.scanRestartTask, 1200L);
                }
                return;
            }
            service.connectionState = 2;
            // Connecting stays enabled only for a whitelisted device. That flag also decides
            // whether a failed attempt schedules a scan restart.
            BluetoothLeService.setConnectEnabled(service, DeviceWhitelist.isWhitelistedDevice());
            BluetoothLeService.sendAction(service, "com.example.bluetooth.le.ACTION_GATT_CONNECTED");
            Log.i(BluetoothLeService.logTag, "Connected to GATT server.");
            AlarmScheduler.cancelHalfHourAlarm(service);
            // After a requested disconnect, or while waiting for the user, the device cache is
            // refreshed first and discovery waits 800 ms instead of 500 ms.
            if (BluetoothLeService.isDisconnectRequested(service) || BluetoothLeService.isWaitingForUser(service)) {
                Log.d(BluetoothLeService.logTag, "refreshDeviceCache:" + service.refreshDeviceCache());
                service.mainHandler.postDelayed(new DiscoverAfterRefreshTask(BleGattCallback.this), 800L);
            } else {
                service.mainHandler.postDelayed(new DiscoverServicesTask(BleGattCallback.this), 500L);
            }
            // The timeout task is posted 60 seconds out. A disconnect before then clears it along
            // with the rest of mainHandler's callbacks.
            service.mainHandler.postDelayed(new DiscoverTimeoutTask(BleGattCallback.this), 60000L);
            // Only the pending scan restart is removed from mainHandler, so the discovery tasks
            // just posted survive. The separate service.handler is emptied entirely.
            service.mainHandler.removeCallbacks(service.scanRestartTask);
            service.handler.removeCallbacksAndMessages(null);
            if (service.scanning) {
                service.stopScan();
            }
            BluetoothLeService.setOpInProgress(service, false);
            // While waiting for the user, the reminder alarms, update check, calendar job,
            // listener reset and toast cancels are all skipped.
            if (BluetoothLeService.isWaitingForUser(service)) {
                return;
            }
            BreakReminderAlarm.scheduleAlarms();
            OtaSettingsActivity.setAutoCheck(SettingsStore.getBooleanFor("ref_key_ota_auto_check", false));
            // The calendar job is used only on API level 26 and later, and the disconnect branch
            // cancels it under the same check.
            if (Build.VERSION.SDK_INT >= 26) {
                ReminderScheduler.scheduleCalendarJob();
            }
            if (MyNotificationListenerService.isListenerEnabled(service.getApplicationContext())) {
                MyNotificationListenerService.resetListenerComponent(service.getApplicationContext());
            }
            if (BluetoothLeService.getOtaDoneToast(service) != null) {
                BluetoothLeService.getOtaDoneToast(service).cancel();
            }
            if (BluetoothLeService.getOtaDoneHalfToast(service) != null) {
                BluetoothLeService.getOtaDoneHalfToast(service).cancel();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The old state is captured before the reset, so a drop from a live connection (2) can
            // be told apart from a failed attempt.
            int oldState = service.connectionState;
            service.connectionState = 0;
            Log.i(BluetoothLeService.logTag, "Disconnected from GATT server.");
            // Pending operations are discarded and the in-progress flag is cleared, so a later
            // connection starts with an empty queue.
            service.gattOpQueue.clear();
            BluetoothLeService.setOpInProgress(service, false);
            // Every pending mainHandler task is removed here, including discovery, timeout, setup
            // and periodic sync. The scan restart is posted further down, after this removal, so
            // it survives.
            service.mainHandler.removeCallbacksAndMessages(null);
            if (BluetoothLeService.getConnectingToast(service) != null) {
                BluetoothLeService.getConnectingToast(service).cancel();
            }
            service.closeGatt();
            BluetoothLeService.sendAction(service, "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            BreakReminderAlarm.cancelAlarms();
            ReminderScheduler.cancelCalendarAlarm();
            if (Build.VERSION.SDK_INT >= 26) {
                ReminderScheduler.cancelCalendarJob();
            }
            String deviceAddress = SettingsStore.getStringFor("ref_key_device_address", (String) null);
            if (oldState == 2) {
                // The disconnect time is recorded only when a live connection was lost.
                SettingsStore.putLong2("ref_key_disconnectTime", System.currentTimeMillis());
                // A scan starts only for a saved device address when
                // connecting is blocked and no scan is running.
                if (BluetoothLeService.getBluetoothAdapter(service).getState() == BluetoothAdapter.STATE_ON && deviceAddress != null && BluetoothLeService.isConnectBlocked(service) && !service.scanning) {
                    BluetoothLeService.startScan(service);
                }
            }
            if (BluetoothLeService.getBluetoothAdapter(service).getState() == BluetoothAdapter.STATE_ON) {
                service.mainHandler.postDelayed(service.scanRestartTask, 1200L);
            }
            // The saved address is passed as read, so it is null when no address has been stored.
            service.unpairDevice(deviceAddress);
        }
    }

    /**
     * Confirms a descriptor write and advances the operation queue. A descriptor write on the
     * firmware-update status characteristic also reports step 2.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        Log.d(BluetoothLeService.logTag, characteristic.getUuid() + "  onDescriptorWrite ");
        service.processNextOperation(true);
        if (descriptor.getCharacteristic().getUuid().equals(SpotaUuids.SERV_STATUS_CHAR_UUID)) {
            Intent intent = new Intent();
            intent.setAction("BluetoothGattUpdate");
            intent.putExtra("step", 2);
            service.sendBroadcast(intent);
        }
    }

    /**
     * Runs after discovery. The reconnect-pending flag is cleared whatever the status, and a
     * failed discovery only logs. On success the callback thread waits 1200 ms. It then either
     * hands off to the firmware update when waiting for the user, or records which feature
     * characteristic the watch has, enables notifications, syncs the clock and queues the setup
     * tasks.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothLeService.setReconnectPending(service, false);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d(BluetoothLeService.logTag, "SERVICES_DISCOVERED");
            try {
                Thread.sleep(1200L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (BluetoothLeService.isWaitingForUser(service)) {
                if (BluetoothLeService.getOtaPrepareToast(service) != null) {
                    BluetoothLeService.getOtaPrepareToast(service).cancel();
                }
                ConfirmUpdateActivity.startFirmwareUpdate();
                return;
            }
            BluetoothLeService.setDisconnectRequested(service, false);
            BluetoothGattService gattService = service.findService(WatchUuids.FEATURE_SERVICE_UUID);
            if (gattService != null) {
                // The flag is true only when the legacy characteristic is missing and the new one
                // is present. If both are present, or both missing, it stores false. Without the
                // feature service, the flag keeps its earlier value.
                if (gattService.getCharacteristic(WatchUuids.LEGACY_FEATURE_CHAR_UUID) == null && gattService.getCharacteristic(WatchUuids.NEW_FEATURE_CHAR_UUID) != null) {
                    SettingsStore.putBoolean2("ref_key_new_characteristic", true);
                } else {
                    SettingsStore.putBoolean2("ref_key_new_characteristic", false);
                }
            }
            BluetoothLeService.sendAction(service, "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            BluetoothLeService.enableNotifications(service);
            BluetoothLeService.notifyMissedEventsFor(service);
            service.notifyWatchReady();
            service.syncClock();
            // The setup tasks are spaced about 20 ms apart on mainHandler: 20, 40, 60, 80, 100 and
            // 120 ms, with the clock check sharing 100 ms. They run in that order rather than all
            // at once.
            service.mainHandler.postDelayed(new BreakReminderSendTask(BleGattCallback.this), 20L);
            service.mainHandler.postDelayed(new ActivityHistoryRequestTask(BleGattCallback.this), 40L);
            service.mainHandler.postDelayed(new StepsGoalSendTask(BleGattCallback.this), 60L);
            service.mainHandler.postDelayed(new PhoneLostAlertTask(BleGattCallback.this), 80L);
            service.mainHandler.postDelayed(new ConnectingToastTask(BleGattCallback.this), 100L);
            service.mainHandler.postDelayed(service.clockCheckTask, 100L);
            // The alarms go out once the clock service has been discovered.
            service.mainHandler.postDelayed(new AlarmsSendTask(BleGattCallback.this), 120L);
            // The periodic sync task first runs 10 minutes (600000 ms) after discovery.
            service.mainHandler.postDelayed(service.periodicSyncTask, 600000L);
            return;
        }
        Log.w(BluetoothLeService.logTag, "onServicesDiscovered received: " + status);
    }
}
