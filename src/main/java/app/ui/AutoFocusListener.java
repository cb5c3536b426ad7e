/*
 * Autofocus callback for the camera screen that ignores the result; neither its constructor nor
 * onAutoFocus does anything.
 */
package app.ui;

import android.hardware.Camera;

import tw.com.pridador.imovementwatch.CameraActivity4;

public class AutoFocusListener implements Camera.AutoFocusCallback {
    public AutoFocusListener(CameraActivity4 activity) {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }
}
