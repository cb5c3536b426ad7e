/*
 * Dialog button handler that opens the system accessibility settings for a result under request
 * code 33, the same as AccessibilityOpenListener.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class AccessibilitySettingsListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    
    public AccessibilitySettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent accessibilityIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        try {
            this.activity.startActivityForResult(accessibilityIntent, 33);
        } catch (Exception exception) {
            // If no activity can handle the intent, the error is only logged.
            exception.printStackTrace();
        }
    }

}
