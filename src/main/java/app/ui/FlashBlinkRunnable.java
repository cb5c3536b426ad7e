/*
 * Self-reposting countdown task that blinks the camera torch once per cycle and then restores the
 * flash mode shown by the activity's flash button. Each run increments countdownCycles and reposts
 * itself 700 ms later on the activity's handler, until countdownCycles reaches timerSeconds.
 */
package app.ui;

import android.hardware.Camera;
import android.util.Log;

import tw.com.pridador.imovementwatch.CameraActivity4;
import tw.com.pridador.imovementwatch.model.FlashButton;

public class FlashBlinkRunnable implements Runnable {

    public final CameraActivity4 activity;

    public FlashBlinkRunnable(CameraActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // For example, with timerSeconds 3 and countdownCycles starting at 0, it blinks three
        // times and then stops reposting.
        if (this.activity.countdownCycles >= this.activity.timerSeconds) {
            return;
        }
        try {
            Camera.Parameters parameters = this.activity.camera.getParameters();
            parameters.setFlashMode("torch");
            this.activity.camera.setParameters(parameters);
            // The sleeps block the handler's thread for 300 ms per cycle; with the 700 ms repost
            // delay, a cycle takes about one second.
            Thread.sleep(200);
            parameters.setFlashMode("off");
            this.activity.camera.setParameters(parameters);
            Thread.sleep(100);
            FlashButton.FlashMode fm = this.activity.flashButton.getState();
            // OFF maps to "off", ON to "on", and any other state to "auto".
            parameters.setFlashMode(fm != FlashButton.FlashMode.OFF ? fm == FlashButton.FlashMode.ON ? "on" : "auto" : "off");
            this.activity.camera.setParameters(parameters);
        } catch (Exception e) {
            Log.d(CameraActivity4.TAG, "flash_runnable error");
            e.printStackTrace();
        }
        // The counter advances and the task reposts even when the camera calls threw.
        activity.countdownCycles++;
        activity.handler.postDelayed(this, 700);
    }
}
