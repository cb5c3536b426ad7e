/*
 * Idle timer for CameraActivity4 that reposts itself every second and finishes the activity once
 * idleSeconds reaches 60; counting up from 0, that happens on the sixtieth run.
 */
package app.ui;

import tw.com.pridador.imovementwatch.CameraActivity4;

public class CountdownRunnable implements Runnable {
    public final CameraActivity4 activity;

    public CountdownRunnable(CameraActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.idleSeconds++;
        if (activity.idleSeconds >= 60) {
            activity.finish();
        } else {
            activity.handler.postDelayed(this, 1000);
        }
    }
}
