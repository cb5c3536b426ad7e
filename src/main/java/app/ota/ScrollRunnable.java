/*
 * Scrolls DeviceActivity's log scroll view to its end when run.
 */
package app.ota;

import android.view.View;

import tw.com.pridador.imovementwatch.suota.DeviceActivity;

public class ScrollRunnable implements Runnable {
    public final DeviceActivity activity;
    
    public ScrollRunnable(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.logScroll.fullScroll(View.FOCUS_DOWN); // Scroll down text view of logging messages
    }
}
