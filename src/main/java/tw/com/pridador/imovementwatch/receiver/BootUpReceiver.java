/*
 * Restores the watch link after a boot or an unlock. After boot it marks the application as just
 * unlocked and posts a BootServiceStarter to the main looper 12 seconds later. After an unlock it
 * ends the find-phone alert, starts BluetoothLeService if no running service matches its class
 * name, may write mode 0 to a connected watch, posts a BootUpRunnable 1.1 seconds later and asks
 * an existing service to reconnect. Application state comes from the static
 * MyApplication.instance, read once in the constructor.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.tasks.BootServiceStarter;
import app.tasks.BootUpRunnable;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;

public class BootUpReceiver extends BroadcastReceiver {

    /**
     * Compared with each running service's class name, so it must equal BluetoothLeService's fully
     * qualified name for the scan to find it.
     */
    public String bluetoothServiceClassName = "tw.com.pridador.imovementwatch.BluetoothLeService";
    public boolean bluetoothServiceRunning;
    public MyApplication application;

    public BootUpReceiver() {
        application = (MyApplication) MyApplication.instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //boot up
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            application.setJustUnlocked(true);
            Handler handler = new Handler(Looper.getMainLooper());
            // The starter gets both this receiver and the broadcast context and runs on the main
            // thread after onReceive has returned.
            handler.postDelayed(new BootServiceStarter(this, context), 12000L);
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Log.d("MyReceiver", "ACTION_USER_PRESENT");
            // handle notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            // Cancels notification id 1 and stops the find-phone alarm, then broadcasts FP_FINISH
            // for any listener.
            notificationManager.cancel(1);
            BluetoothLeService.stopFindPhoneAlarm();
            context.sendBroadcast(new Intent("tw.com.pridador.imovementwatch.FP_FINISH"));

            ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service; the loop only ever sets the flag
            // to true, so one match is enough.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (bluetoothServiceClassName.equals(service.service.getClassName())) {
                    bluetoothServiceRunning = true;
                }
            }
            if (!bluetoothServiceRunning) {
                Log.d("MyReceiver", "BluetoothLeService is not running....");
                context.startService(new Intent(context, BluetoothLeService.class));
            }
            // The WeChat call flag is set before the write, so further unlocks while it is set
            // write nothing. Mode 0 is written only when connectionState is 2.
            if (application.getNotifying() && !application.getWeChatCallAlerted()) {
                application.setWeChatCallAlerted(true);
                BluetoothLeService bluetoothLeService = application.bluetoothService;
                if (bluetoothLeService != null &&
                        bluetoothLeService.connectionState == 2) {
                    bluetoothLeService.writeWatchMode(0);
                }
            }

            application.setJustUnlocked(true);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new BootUpRunnable(this), 1100);
            BluetoothLeService bluetoothLeService = application.bluetoothService;
            // Skipped when the application holds no service reference.
            if (bluetoothLeService != null) {
                bluetoothLeService.reconnectLastDevice();
            }
        }
    }
}
