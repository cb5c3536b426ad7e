/*
 * Exercises BluetoothLeService through FakeWatch inside a fresh MyApplication. It covers
 * connecting, what the service reads from and writes to the watch's GATT characteristics, how it
 * reacts to notifications on 0xffa3, 0xffa4 and 0xffa2, and how it reconnects. Each test first
 * seeds settings or database rows and then starts or connects the watch. It then sends
 * notifications or broadcasts and checks the writes, SettingsStore values, posted notifications,
 * started intents and the number of GATT connections opened. Tests that change the zone rely on
 * restoreTimeZone resetting both the default zone and TimeUtils.dateFormat.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.FakeWatch.uuid;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.data.DatabaseHelper;
import app.data.SettingsStore;
import app.data.StepsStore;
import app.data.TimeUtils;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    /**
     * Obtained when the test instance is built, before any test body, so the notification manager
     * below comes from the same application the service runs in.
     */
    private final MyApplication app = FakeWatch.freshApp();
    /**
     * Saved before any test changes the default zone, so restoreTimeZone can put it back.
     */
    private final TimeZone machineZone = TimeZone.getDefault();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Collects the action of every intent broadcast through the application so far, letting tests
     * look for the service's GATT actions.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void startRegistersTheReceiversCreatesTheChannelAndConnectsToTheSavedWatch() {
        // start() alone must register the three receivers, create the channel and open one GATT
        // connection to the saved device.
        FakeWatch watch = new FakeWatch().start();

        assertSame(watch.service, app.bluetoothService);
        assertNotNull(notifications.getNotificationChannel("my_notification_channel"));
        List<String> actions = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            w.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        assertTrue(actions.contains(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertTrue(actions.contains(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        assertTrue(actions.contains(Intent.ACTION_USER_PRESENT));
        // One BluetoothGatt means one connect attempt so far; later tests read a count of 2 as a
        // reconnect.
        assertEquals(1, shadowOf(watch.device).getBluetoothGatts().size());
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(machineZone);
        // TimeUtils.dateFormat carries its own zone, so it has to be reset along with the default.
        TimeUtils.dateFormat.setTimeZone(machineZone);
    }

    @Test
    public void connectSetsTheWatchClockToTheLocalDateAlsoInSummerTime() {
        // a zone in summer time from 2 January on, where this moment is 00:30 local
        int msOfDay = (int) (System.currentTimeMillis() % 86400000L);
        // Picks a raw offset so that local time is 00:30 once the summer hour is added: 00:30 − 1
        // h − the current ms of the day, wrapped into 0..86399999. At 14:00 UTC (50400000):
        // 1800000 − 3600000 − 50400000 = −52200000, which wraps to 34200000 (+9.5 h).
        int raw = ((30 * 60000 - 3600000 - msOfDay) % 86400000 + 86400000) % 86400000;
        // Offsets above 12 h are shifted down a day to stay within ±12 h. Without the saving hour
        // the local time would be 23:30 on the day before, so the date check catches a clock set
        // without summer time.
        TimeZone zone = new SimpleTimeZone(raw > 43200000 ? raw - 86400000 : raw, "Summer",
                Calendar.JANUARY, 2, 0, 0, Calendar.DECEMBER, 31, 0, 0, 3600000);
        TimeZone.setDefault(zone);
        TimeUtils.dateFormat.setTimeZone(zone);
        FakeWatch watch = new FakeWatch();
        // 0x2a00, 0x2a26 and 0x2a28 are the standard GATT device name, firmware revision and
        // software revision characteristics; their values must reappear in the three settings
        // checked below.
        watch.reads.put(uuid(0x2a00), "Watch".getBytes());
        watch.reads.put(uuid(0x2a26), "G25O1_1.3".getBytes());
        watch.reads.put(uuid(0x2a28), "2.0".getBytes());
        watch.connect();

        // 2 is the connected value of connectionState; the disconnect test expects 0.
        assertEquals(2, watch.service.connectionState);
        assertEquals("Watch", SettingsStore.getString("ref_key_device_name", null));
        assertEquals("G25O1_1.3", SettingsStore.getString("ref_key_device_firmware_version", null));
        assertEquals("2.0", SettingsStore.getString("ref_key_device_software_version", null));
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals("tw.com.pridador.imovementwatch.suota.GetFWInfoIntentService", fetch.getComponent().getClassName());
        assertTrue(broadcasts().contains("com.example.bluetooth.le.ACTION_GATT_CONNECTED"));
        assertTrue(broadcasts().contains("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"));
        // newProtocol is left false, so the service must store false; reading with a default of
        // true makes a missing value fail.
        assertFalse(SettingsStore.getBoolean("ref_key_new_characteristic", true));
        // The 0xfff1 write is a byte-reversed day index, turned back into a date by
        // getDateForDayIndex and compared with today's local day.
        int day = TimeUtils.bytesToInt(TimeUtils.reverseBytes(watch.lastWrite(uuid(0xfff1))));
        Calendar today = Calendar.getInstance();
        Calendar watchDay = TimeUtils.getDateForDayIndex(day);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), watchDay.get(Calendar.DAY_OF_YEAR));
        // 0xfff2 carries seconds since local midnight; up to 5 s of difference is allowed for the
        // time between the write and this check.
        int seconds = TimeUtils.bytesToInt(TimeUtils.reverseBytes(watch.lastWrite(uuid(0xfff2))));
        int now = today.get(Calendar.HOUR_OF_DAY) * 3600 + today.get(Calendar.MINUTE) * 60 + today.get(Calendar.SECOND);
        assertTrue(Math.abs(now - seconds) < 5);
        assertEquals(1, watch.lastWrite(uuid(0xfff3)).length);
        // Notifications must be on for 0xffa3 and 0xffa4, the two characteristics later tests
        // notify on.
        assertTrue(watch.notifying.contains(uuid(0xffa3)));
        assertTrue(watch.notifying.contains(uuid(0xffa4)));
    }

    @Test
    public void newProtocolWatchGetsTheNineByteClock() {
        FakeWatch watch = new FakeWatch();
        watch.newProtocol = true;
        watch.connect();

        assertTrue(SettingsStore.getBoolean("ref_key_new_characteristic", false));
        // A new-protocol watch gets the whole clock in one 9-byte write to 0xfffd.
        byte[] clock = watch.lastWrite(uuid(0xfffd));
        assertEquals(9, clock.length);
        // Calendar counts Sunday as 1, so week is 0 on Sunday and expected as 7; Monday gives 1.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(week == 0 ? 7 : week, clock[8]);
    }

    @Test
    public void tenMinutesAfterConnectTheAlarmsReachANewProtocolWatch() {
        // An alarm setting is H:MM, a semicolon, then seven comma-separated day flags.
        SettingsStore.putString("ref_key_notify_alarm2_clock", "7:30;1,0,0,0,0,0,1");
        SettingsStore.putBoolean("ref_key_notify_alarm2_enabled", true);
        FakeWatch watch = new FakeWatch();
        watch.newProtocol = true;
        watch.connect();
        // Cleared so that the last 0xfffa write is the alarm batch sent after the wait.
        watch.writes.clear();

        // 600000 ms is ten minutes, the delay after connect before the alarms are sent.
        FakeWatch.idle(600000);

        // alarm 1 never set: the editor's 08:00 every day, off; alarm 2: 07:30 on days 0 and 6, on
        assertArrayEquals(new byte[]{(byte) 0x80, 0x70, 0, 0, 0x78, 0x69, 0, 0, 0, 0, 0, 0, (byte) 0xfe, (byte) 0x83, 0},
                watch.lastWrite(uuid(0xfffa)));
    }

    @Test
    public void aWatchThatConnectsWithAlarmOneOnGetsItRightAfterDiscovery() {
        SettingsStore.putString("ref_key_notify_alarm1_clock", "7:30;1,0,0,0,0,0,1");
        SettingsStore.putBoolean("ref_key_notify_alarm1_enabled", true);
        FakeWatch watch = new FakeWatch().connect();

        // Unlike the new-protocol batch on 0xfffa, an enabled alarm 1 goes out during connect as a
        // 4-byte write to 0xfff4 and a 1-byte write to 0xfff5.
        assertArrayEquals(new byte[]{0x78, 0x69, 0, 0}, watch.lastWrite(uuid(0xfff4)));
        assertArrayEquals(new byte[]{(byte) 0x83}, watch.lastWrite(uuid(0xfff5)));
    }

    /** A connected watch, and an alarm ringtone the phone can play. */
    private FakeWatch watchThatCanRingThePhone() {
        Uri alarm = Uri.parse("content://media/internal/audio/media/7");
        // The ringtone must be both the system alarm tone and known to ShadowMediaPlayer (1000 ms
        // long), so the player the service creates for it can start under Robolectric.
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, alarm.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarm), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new FakeWatch().connect();
    }

    @Test
    public void findPhoneWithItsNotificationSwitchedOffRingsWithoutNotificationOne() {
        SettingsStore.putBoolean("ref_key_find_phone_notify", false);
        FakeWatch watch = watchThatCanRingThePhone();

        // Code 4 on 0xffa3 rings the phone; with its notify setting off, notification 1 must not
        // be posted.
        watch.notify(uuid(0xffa3), 4);

        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(BluetoothLeService.ringtonePlayer.isPlaying());
        // ringtonePlayer is static, so it is stopped here to keep the ringing from carrying into
        // other tests.
        BluetoothLeService.stopFindPhoneAlarm();
    }

    @Test
    public void findPhoneRingsPostsNotificationOneAndAnswersTheWatch() {
        FakeWatch watch = watchThatCanRingThePhone();
        watch.writes.clear();

        watch.notify(uuid(0xffa3), 4);

        assertNotNull(shadowOf(notifications).getNotification(1));
        // The service answers the watch with command 13 on 0xffa1 and raises the alarm stream to
        // its maximum volume.
        assertArrayEquals(new byte[]{13}, watch.lastWrite(uuid(0xffa1)));
        assertTrue(BluetoothLeService.ringtonePlayer.isPlaying());
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        BluetoothLeService.stopFindPhoneAlarm();
    }

    @Test
    public void quickDialAsksToConfirmOrPostsNotificationThree() {
        // One quick-dial row with priority 1; watch codes 6 and 7 are resolved against this table.
        SQLiteDatabase db = DatabaseHelper.getDatabase(app);
        ContentValues row = new ContentValues();
        row.put("priority", 1);
        row.put("contract_id", "5");
        row.put("contract_name", "Ann");
        row.put("contract_number", "0912345678");
        db.insert("quick_dial_phone", null, row);
        SettingsStore.putBoolean("ref_key_dial_confirm", true);
        FakeWatch watch = new FakeWatch().connect();

        watch.notify(uuid(0xffa3), 6);
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickDialConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The extra holds 1, not the stored contract_id of 5.
        assertEquals(1, confirm.getIntExtra("contact_id", 0));
        assertEquals("0912345678", confirm.getStringExtra("phone_number"));

        // Code 7 posts notification 3 instead of opening the confirm screen.
        watch.notify(uuid(0xffa3), 7);
        assertNotNull(shadowOf(notifications).getNotification(3));

        SettingsStore.putBoolean("ref_key_dial_confirm", false);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // With confirmation off and CALL_PHONE granted, code 6 dials at once through a tel: URI.
        watch.notify(uuid(0xffa3), 6);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0912345678", call.getDataString());
    }

    @Test
    public void sosHandsOverToTheSosEngineOrShowsTheSettingsToast() {
        SettingsStore.putBoolean("ref_key_sos_sms_enabled", true);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        FakeWatch watch = new FakeWatch().connect();

        // With no receipt row and the GPS provider off, code 3 only shows the settings-failed
        // toast.
        watch.notify(uuid(0xffa3), 3);

        assertEquals(app.getString(R.string.sos_check_settings_failed), ShadowToast.getTextOfLatestToast());

        ContentValues receipt = new ContentValues();
        receipt.put("contact_category", "SMS");
        receipt.put("contract_id", "5");
        receipt.put("contract_name", "Ann");
        receipt.put("contract_data", "0912345678");
        DatabaseHelper.getDatabase(app).insert("receipts", null, receipt);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        watch.notify(uuid(0xffa3), 3);
        // Once a receipt row exists and GPS is enabled, the same code registers one GPS listener
        // and shows no second toast.
        assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void wakeUpBeepsTheChosenRingtoneAndSkipsTheBeepWithoutOne() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the test can tell whether a beep was
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingsStore.putBoolean("ref_key_beep", true);
        FakeWatch watch = new FakeWatch().connect();

        watch.notify(uuid(0xffa3), 9);
        // Beeping is on but no ringtone URI is stored, so code 9 must not create a player at all.
        assertTrue(players.isEmpty());

        Uri tone = Uri.parse("content://media/internal/audio/media/9");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(500, 0));
        SettingsStore.putString("ref_key_beep_ringtone_uri", tone.toString());
        watch.notify(uuid(0xffa3), 9);
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void stepsFromTheWatchLandInTheStepsTables() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        int today = 0;
        // Finds today's day index by stepping up from 0 while the next index still starts at or
        // before local midnight.
        while (TimeUtils.getDateForDayIndex(today + 1).getTimeInMillis() <= midnight.getTimeInMillis()) {
            today++;
        }
        FakeWatch watch = new FakeWatch();
        // today: 10000 steps; the last four days: 10000, 4000, 3000, 2000
        watch.reads.put(uuid(0xffa5), new byte[]{0x10, 0x27, 0, 0});
        // After today's index as a little-endian 16-bit value in a 4-byte field come four 4-byte
        // little-endian counts (0x10,0x27 is 0x2710 = 10000), landing on today and the three days
        // before it, as the checks at −1 and −3 days show.
        watch.reads.put(uuid(0xffa6), new byte[]{(byte) today, (byte) (today >> 8), 0, 0, 0x10, 0x27, 0, 0,
                (byte) 0xa0, 0x0f, 0, 0, (byte) 0xb8, 0x0b, 0, 0, (byte) 0xd0, 0x07, 0, 0});
        watch.connect();

        StepsStore store = new StepsStore(app);
        assertEquals(10000, store.getRecordByDate(midnight.getTimeInMillis()).steps);
        assertEquals(4000, store.getRecordByDate(midnight.getTimeInMillis() - 86400000L).steps);
        assertEquals(2000, store.getRecordByDate(midnight.getTimeInMillis() - 3 * 86400000L).steps);

        // record 1 of day 9000, started at 01:00, 60 s long, 300 steps
        watch.notify(uuid(0xffa4), 1, 0x28, 0x23, 0, 0, 0x10, 0x0e, 0, 0, 60, 0, 0, 0, 0x2c, 0x01);
        // The identical record is sent twice; the count of 1 below shows a repeated record is
        // stored only once.
        watch.notify(uuid(0xffa4), 1, 0x28, 0x23, 0, 0, 0x10, 0x0e, 0, 0, 60, 0, 0, 0, 0x2c, 0x01);
        Calendar start = TimeUtils.getDateForDayIndex(9000);
        // 3600 s after the start of day 9000 matches the record's start field 0x0e10; date_time
        // holds that moment in ms.
        start.add(Calendar.SECOND, 3600);
        try (Cursor c = DatabaseHelper.getDatabase(app).rawQuery(
                "SELECT steps, elapse_time FROM steps WHERE date_time = ?", new String[]{"" + start.getTimeInMillis()})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(300, c.getInt(0));
            assertEquals(60, c.getInt(1));
        }
    }

    @Test
    public void breakReminderNotifiesOnlyOutsideDoNotDisturb() {
        SettingsStore.putBoolean("ref_key_break_reminder_enabled", true);
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        // The quiet period is two to three hours ahead, so the current time is outside it.
        SettingsStore.putString("ref_key_do_not_disturb_period", ((h + 2) % 24) + ":00-" + ((h + 3) % 24) + ":00");
        FakeWatch watch = new FakeWatch().connect();

        // These four bytes on 0xffa2 make the service raise the break reminder as notification 4.
        watch.notify(uuid(0xffa2), 0xff, 0xff, 0xff, 0);
        assertNotNull(shadowOf(notifications).getNotification(4));

        notifications.cancelAll();
        // This period runs from an hour ago to 59 minutes past the next hour, so it always
        // contains now; % 24 wraps across midnight, e.g. h = 0 gives 23:00-1:59.
        SettingsStore.putString("ref_key_do_not_disturb_period", ((h + 23) % 24) + ":00-" + ((h + 1) % 24) + ":59");
        watch.notify(uuid(0xffa2), 0xff, 0xff, 0xff, 0);
        assertNull(shadowOf(notifications).getNotification(4));
    }

    @Test
    public void disconnectStoresTheTimeBroadcastsAndReconnects() {
        FakeWatch watch = new FakeWatch().connect();
        long before = System.currentTimeMillis();

        watch.disconnect();

        assertEquals(0, watch.service.connectionState);
        assertTrue(broadcasts().contains("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
        // The disconnect time is stored in ms, at or after the moment taken just before
        // disconnecting.
        assertTrue(SettingsStore.getLong("ref_key_disconnectTime", 0) >= before);
        FakeWatch.idle(1200);
        // Within 1200 ms of the drop the service has opened a second GATT connection.
        assertEquals(2, shadowOf(watch.device).getBluetoothGatts().size());
    }

    @Test
    public void bluetoothBackOnReconnectsAfterThreeSeconds() {
        FakeWatch watch = new FakeWatch().connect();
        watch.disconnect();
        Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The same Intent is reused; putExtra overwrites EXTRA_STATE on each send.
        app.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        FakeWatch.idle(2000);
        // While Bluetooth is off no reconnect happens, even after 2 s.
        assertEquals(1, shadowOf(watch.device).getBluetoothGatts().size());

        app.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        FakeWatch.idle(2900);
        // After STATE_ON the reconnect waits 3 s: none at 2.9 s, one by 3.1 s.
        assertEquals(1, shadowOf(watch.device).getBluetoothGatts().size());
        FakeWatch.idle(200);
        assertEquals(2, shadowOf(watch.device).getBluetoothGatts().size());
    }

    /** The hidden method of the input-device profile that the app calls by reflection. */
    public interface HidHost {
        boolean connect(BluetoothDevice device);
    }

    @Test
    public void g25WatchIsBondedThenConnectedAsAnInputDevice() {
        List<Object> connected = new ArrayList<>();
        // Proxy implementing BluetoothProfile and HidHost: connect records the device (List.add
        // returns true), the Object methods work by identity, and any other method gets an empty
        // list.
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BluetoothProfile.class, HidHost.class}, (p, m, args) -> {
                    switch (m.getName()) {
                        case "connect": return connected.add(args[0]);
                        case "hashCode": return System.identityHashCode(p);
                        case "equals": return p == args[0];
                        case "toString": return "input device proxy";
                        default: return new ArrayList<>();
                    }
                });
        // Sets the adapter's HID_HOST proxy to null, so the proxy reaches the service only when
        // the test hands it over below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HID_HOST, null);
        FakeWatch watch = new FakeWatch();
        // A firmware string starting with G25 selects the bonding and input-device path.
        watch.reads.put(uuid(0x2a26), "G25_2.1".getBytes());
        watch.start();
        // Makes createBond succeed, so after connect the device is bonded and the service stays
        // busy.
        shadowOf(watch.device).setCreatedBond(true);
        watch.connect();
        assertTrue(watch.service.busy);
        assertEquals(BluetoothDevice.BOND_BONDED, watch.device.getBondState());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch.device));
        // The bond-state broadcast and 2 s of idling come before the proxy arrives, so connect is
        // driven by the proxy callback.
        FakeWatch.idle(2000);

        // the system hands the input-device proxy over later
        watch.service.inputDeviceHelper.proxyListener.onServiceConnected(BluetoothProfile.HID_HOST, (BluetoothProfile) proxy);
        // connect must have been called once, with the watch itself.
        assertEquals(List.of(watch.device), connected);
    }
}
