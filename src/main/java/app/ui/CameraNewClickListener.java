package app.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import tw.com.pridador.imovementwatch.UserGuideActivity;

/**
 * First picture of the camera guide: opens the system Bluetooth settings, where the watch is paired
 * as a new remote shutter (the same screen HomeFragment sends the user to on the first camera tap).
 */
public class CameraNewClickListener implements View.OnClickListener {
    public final UserGuideActivity activity;

    public CameraNewClickListener(UserGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // startActivity throws ActivityNotFoundException when nothing handles the settings action.
        // The failure is only logged.
        try {
            activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
