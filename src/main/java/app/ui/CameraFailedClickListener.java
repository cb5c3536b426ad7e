package app.ui;

import android.content.Intent;
import android.view.View;

import tw.com.pridador.imovementwatch.CameraActivity4;
import tw.com.pridador.imovementwatch.UserGuideActivity;

/**
 * Second picture of the camera guide: when the remote shutter fails, opens the app's own camera
 * screen, the one HomeFragment uses when the long-term camera is not available.
 */
public class CameraFailedClickListener implements View.OnClickListener {
    public final UserGuideActivity activity;

    public CameraFailedClickListener(UserGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, CameraActivity4.class));
    }
}
