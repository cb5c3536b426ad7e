/*
 * Handles two notification switches on the contacts screen. LINE calls can be turned on only when
 * both the notification listener and the accessibility service are enabled. App messages need only
 * the listener. Turning a switch on saves true; a missing permission shows that permission's
 * dialog and unchecks the switch. Turning a switch off saves false.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.ContactsActivity;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.receiver.MyAccessibilityService;
import tw.com.pridador.imovementwatch.receiver.MyNotificationListenerService;

public class ContactsSwitchListener implements CompoundButton.OnCheckedChangeListener {
	public ContactsSwitchListener(ContactsActivity activity) {
		this.activity = activity;
	}
	
	public final ContactsActivity activity;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String prefKey;
        // Switches other than these two return without writing anything.
        switch (buttonView.getId()) {
            case R.id.switch_line_calls_enabled:
                prefKey = "ref_key_line_calls_enabled";
                if (isChecked) {
                	// The listener permission is checked first, so when both are missing, only the
                	// listener dialog is shown.
                	if (MyNotificationListenerService.isListenerEnabled(this.activity)) {
                		if (MyAccessibilityService.isServiceEnabled(this.activity)) {
                			SettingsStore.putBoolean2("ref_key_line_calls_enabled", true);
                			return;
                		}
                		MyAccessibilityService.showPermissionDialog(this.activity);
                	} else {
                		MyNotificationListenerService.showPermissionDialog(this.activity);
                	}
            		// Unchecking fires this listener again with isChecked false, and that call
            		// falls through to save false.
            		buttonView.setChecked(false);
                    return;
                }
                break;
            case R.id.switch_app_msg_enabled:
                prefKey = "ref_key_app_msg_enabled";
                if (isChecked) {
                	// The listener permission alone is enough for app messages.
                	if (MyNotificationListenerService.isListenerEnabled(this.activity)) {
                    	SettingsStore.putBoolean2("ref_key_app_msg_enabled", true);
                        TextView tv = new TextView(this.activity);
                        tv.setText(R.string.desc_app_msg_enabled);
                        tv.setPadding(10, 10, 10, 10);
                        // 17 is Gravity.CENTER, which centers the custom title text.
                        tv.setGravity(17);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(18.0f);
                        // setCustomTitle uses the TextView as the dialog's title. The dialog only
                        // informs; OK has no action.
                        new AlertDialog.Builder(this.activity).setCancelable(true).setTitle(R.string.desc_app_msg_enabled).setMessage(R.string.app_msg_enabled_warning).setPositiveButton(android.R.string.ok, null).setCustomTitle(tv).show();
                        return;
                    } else {
                    	MyNotificationListenerService.showPermissionDialog(this.activity);
                		// Unchecking re-enters this listener with isChecked false, which saves
                		// false.
                		buttonView.setChecked(false);
                        return;
                    }
                }
                break;
            default:
                return;
        }
        // Reached only when a switch was turned off, so the saved value is always false here.
        SettingsStore.putBoolean2(prefKey, false);
	}
}
