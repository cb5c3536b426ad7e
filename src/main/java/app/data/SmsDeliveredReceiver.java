/*
 * Receives SMS delivery reports for one send task. A successful report unregisters this receiver
 * from the helper's context. If the stored delivered flag is still true, it also clears the flag
 * and posts a high-priority notification with sound saying the SOS SMS was delivered. A canceled
 * report is only logged, and the receiver stays registered for further reports.
 */
package app.data;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class SmsDeliveredReceiver extends BroadcastReceiver {
    /**
     * Held only to reach the helper's context for unregistering, building the notification and
     * posting it.
     */
    public final SmsSendTask sendTask;

    public SmsDeliveredReceiver(SmsSendTask sendTask) {
        this.sendTask=sendTask;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Result codes other than OK and CANCELED match no case and do nothing.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Log.d(EmergencyHelper.TAG, "SMS delivered");
                // The first report that went through clears the flag below, so this receiver has
                // nothing left to do; the next send registers its own.
                sendTask.helper.context.unregisterReceiver(this);
                // The default is false, so when no flag has been stored, no notification is shown.
                if(SettingsStore.getBoolean("ref_key_sos_sms_delivered_enabled", false))
                {
                    SettingsStore.putBoolean2("ref_key_sos_sms_delivered_enabled", false);
                    // The notification is posted with the fixed id 120, so a later delivery notice
                    // replaces this one instead of adding a second.
                    androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(sendTask.helper.context, "my_notification_channel");
                    builder.setSmallIcon(app.util.AppUtils.getNotificationIcon());
                    builder.setColor(Color.BLACK);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setContentText(MyApplication.getAppString(R.string.sos_sms_succeeded_delivered));
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                    builder.setPriority(Notification.PRIORITY_HIGH);
                    builder.setAutoCancel(true);
                    ((NotificationManager) sendTask.helper.context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(120, builder.build());
                }
                break;
            case Activity.RESULT_CANCELED:
                Log.d(EmergencyHelper.TAG, "SMS not delivered");
                break;
        }
    }
}
