package app.ui;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import tw.com.pridador.imovementwatch.CameraActivity4;

/**
 * OK button of the camera's permission rationale dialog: requests the camera and storage
 * permissions with request code 2, then leaves the nested message loop that
 * CameraActivity4.requestPermissionWithRationale runs while the dialog is shown.
 */
public class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final CameraActivity4 activity;

    public PermissionDialogListener(CameraActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(activity, new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        // caught around Looper.loop() in requestPermissionWithRationale
        throw new RuntimeException("leave the nested loop");
    }
}
