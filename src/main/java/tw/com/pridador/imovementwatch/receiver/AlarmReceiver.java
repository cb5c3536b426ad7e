/*
 * Routes alarm broadcasts by their action string to watch-side work. The break-reminder and
 * calendar actions are forwarded to the application's shared Bluetooth service, but only when its
 * connectionState is 2. The auto-check action starts a firmware-info fetch when a network is up.
 * The half-hour action re-arms itself and, when the state is not 2, restarts the Bluetooth link.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.util.AppUtils;

import app.data.AlarmScheduler;
import app.data.BreakReminderAlarm;
import app.data.ReminderScheduler;
import app.data.SettingsStore;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.suota.GetFWInfoIntentService;
import tw.com.pridador.imovementwatch.suota.OtaSettingsActivity;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action match no branch and are ignored.
        if (action == null) {
            return;
        }
        // Both the hourly and the clock break-reminder actions lead to the same single send.
        if (action.equals(BreakReminderAlarm.hourlyAction) ||
                action.equals(BreakReminderAlarm.clockAction)) {
            Log.i("AlarmReceiver", "alarm!" + action);
            MyApplication app = (MyApplication)context.getApplicationContext();
            BluetoothLeService svc = app.bluetoothService;
            // If the service is absent or its state is not 2, the reminder is dropped and not
            // queued for later.
            if (svc != null && svc.connectionState == 2) {
                svc.sendBreakReminder();
            }
        } else if (action.equals(ReminderScheduler.calendarAlarmAction)) {
            Log.d("AlarmReceiver", "delayed syncCalendar");
            MyApplication app = (MyApplication)context.getApplicationContext();
            BluetoothLeService svc = app.bluetoothService;
            if (svc != null && svc.connectionState == 2) {
                svc.sendPlannerAlarm();
            }
        } else if (action.equals(OtaSettingsActivity.otaAutoCheckAction)) {
            Log.d("AlarmReceiver", "OTA AUTO CHECK");
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Both a connected and a still-connecting network count as online here.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                String macAddress = AppUtils.getDeviceAddress();
                // With no stored device address, no fetch is started, but the check time below is
                // still recorded.
                if (macAddress != null) {
                    GetFWInfoIntentService.startFetch(context, macAddress, true);
                }
                // The time is saved only when a network was found, so an offline alarm leaves the
                // last check time unchanged.
                SettingsStore.putLong2("ref_key_ota_last_check_time", System.currentTimeMillis());
            }
        } else if (action.equals("ACTION_ALARM_PER_HalfHour")) {
            // Re-arming comes first, so the half-hourly chain continues even when no service
            // exists.
            AlarmScheduler.scheduleHalfHourAlarm(context.getApplicationContext());
            MyApplication app = (MyApplication)context.getApplicationContext();
            BluetoothLeService svc = app.bluetoothService;
            // Not connected: drop the current link and try again shortly after
            if (svc != null && svc.connectionState != 2) {
                svc.closeGatt();
                try {
                    // Waits 200 ms between closing the old link and starting the reconnect; an
                    // interrupt is only printed, and the reconnect still runs.
                    Thread.sleep(200L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                app.bluetoothService.reconnectLastDevice();
            }
        }
    }
}
