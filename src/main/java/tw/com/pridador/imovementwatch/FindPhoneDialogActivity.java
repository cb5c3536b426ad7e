/*
 * Shows a non-cancellable alert over the lock screen while the find-phone alarm rings. Its OK
 * button calls stopAndFinish. finishReceiver closes the screen on FP_FINISH without stopping the
 * alarm. onDestroy dismisses the alert and unregisters the receiver.
 */
package tw.com.pridador.imovementwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Shown while the find-phone alarm rings, over the lock screen. OK stops the alarm, removes
 * notification 1 and closes the screen; an FP_FINISH broadcast (sent when the phone is unlocked)
 * closes it too.
 */
public class FindPhoneDialogActivity extends Activity
{
    public AlertDialog dialog;

    /**
     * Only closes the screen; the alarm and notification are left to whoever sent the broadcast.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Stops the alarm before removing notification 1 and closing.
     */
    public static void stopAndFinish(FindPhoneDialogActivity activity) {
        BluetoothLeService.stopFindPhoneAlarm();
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These flags wake the screen, keep it on and show the window above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Together with setCancelable(false), only the OK button or the broadcast can close it.
        setFinishOnTouchOutside(false);

        registerReceiver(finishReceiver, new IntentFilter("tw.com.pridador.imovementwatch.FP_FINISH"));

        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.fp_notification_title)
                .setMessage(R.string.fp_notification_text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        stopAndFinish(FindPhoneDialogActivity.this);
                    }
                })
                .show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Matches the registerReceiver in onCreate.
        unregisterReceiver(finishReceiver);
    }
}
