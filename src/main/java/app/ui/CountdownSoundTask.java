/*
 * Self-timer for the camera, one run per second: each run plays a sound and advances
 * countdownSeconds. Once the count reaches timerSeconds, it takes the picture and stops reposting.
 */
package app.ui;

import android.util.Log;

import tw.com.pridador.imovementwatch.CameraActivity4;

public class CountdownSoundTask implements Runnable {
    public final CameraActivity4 activity;

    public CountdownSoundTask(CameraActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.countdownSeconds >= activity.timerSeconds) {
            activity.takePicture();
        } else {
            try {
                // A failure to play the sound is only logged, so the countdown still advances and
                // reposts.
                activity.shutterSound.play(2);
            } catch (Exception e) {
                Log.d(CameraActivity4.TAG, "sound_runnable error");
                e.printStackTrace();
            }
            activity.countdownSeconds++;
            activity.handler.postDelayed(this, 1000);
        }
    }
}
