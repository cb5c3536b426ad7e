/*
 * Dialog button handler that opens the notification listener settings for a result under request
 * code 22.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class NotificationSettingsListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    
    public NotificationSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
            this.activity.startActivityForResult(intent, 22);
        } catch (Exception exception) {
            // A failure to start the settings screen is only logged.
            exception.printStackTrace();
        }
    }
}
