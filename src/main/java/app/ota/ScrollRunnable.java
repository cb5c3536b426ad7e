package app.ota;

import tw.com.pridador.imovementwatch.suota.DeviceActivity;

public class ScrollRunnable implements Runnable {
    public final DeviceActivity activity;
    
    public ScrollRunnable(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.logScroll.fullScroll(130); // Scroll down text view of logging messages
    }
}
