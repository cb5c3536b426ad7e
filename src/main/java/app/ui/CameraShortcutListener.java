/*
 * Handles the camera shortcut toggle. Turning it on adds a home-screen shortcut that launches
 * CameraActivity4 with the MAIN action. Turning it off broadcasts a request to remove that
 * shortcut. On API 26 and later the shortcut is pinned through ShortcutManager; below that the
 * launcher's install broadcast is sent. Install and removal share the same launch intent and
 * label.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.Preference;
import android.widget.Toast;

import tw.com.pridador.imovementwatch.CameraActivity4;
import tw.com.pridador.imovementwatch.R;

public class CameraShortcutListener implements Preference.OnPreferenceChangeListener {
    public final CameraSettingsFragment owner;

    public CameraShortcutListener(CameraSettingsFragment owner2) {
        this.owner = owner2;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        String key = preference.getKey();
        // Other keys are accepted unchanged so their values still get stored.
        if (!key.equals("ref_key_camera_shortcut")) {
            // only the camera shortcut preference is handled
            return true;
        }

        Activity activity = owner.getActivity();

        Intent intent = new Intent(activity.getApplicationContext(), CameraActivity4.class);
        intent.setAction("android.intent.action.MAIN");
        intent.putExtra("duplicate", false);

        // newValue is cast to boolean, so this fits only a two-state preference such as a checkbox
        // or switch.
        if ((boolean) newValue) {
            if (Build.VERSION.SDK_INT >= 26) {
                ShortcutManager shortcutManager = (ShortcutManager)
                        activity.getSystemService(Context.SHORTCUT_SERVICE);
                // When pinning is unsupported, a toast is shown and false is returned; the
                // preference then rejects the change and the toggle stays off.
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    // The fixed id my_camera_shortcut identifies this shortcut to ShortcutManager,
                    // so repeated requests refer to the same shortcut.
                    ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(activity, "my_camera_shortcut")
                            .setIcon(Icon.createWithResource(activity, R.drawable.camera2))
                            .setShortLabel("PRIDADOR Camera")
                            .setIntent(intent)
                            .build();
                    // With a null IntentSender no callback reports whether the user accepted the
                    // pin, so true is returned either way.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                } else {
                    // Showing Toast message
                    Toast.makeText(activity, "no supported!", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                // On older APIs the install broadcast carries the launch intent, label and icon
                // resource as extras.
                Intent addIntent = new Intent();
                addIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
                addIntent.putExtra("android.intent.extra.shortcut.NAME", "PRIDADOR Camera");
                addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), R.drawable.camera2));
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

                activity.getApplicationContext()
                        .sendBroadcast(addIntent);
            }
        } else {
            // Removal uses the uninstall broadcast on every API level and identifies the shortcut
            // by the same intent and name as the install path.
            Intent removeIntent = new Intent();
            removeIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
            removeIntent.putExtra("android.intent.extra.shortcut.NAME", "PRIDADOR Camera");
            removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            activity.getApplicationContext()
                    .sendBroadcast(removeIntent);
        }
        return true;
    }
}
