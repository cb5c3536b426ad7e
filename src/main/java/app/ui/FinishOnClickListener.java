/*
 * Dialog button handler that finishes the camera activity whichever button was pressed, since
 * which is ignored.
 */
package app.ui;

import android.content.DialogInterface;

import tw.com.pridador.imovementwatch.CameraActivity4;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final CameraActivity4 activity;

    public FinishOnClickListener(CameraActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
