package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Sets the watchdog armed flag back to false when the posted delay runs out.
 */
public class WatchdogArmedResetRunnable implements Runnable {
    public final MyApplication application;

    public WatchdogArmedResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.updateWhatsAppCallAlerted(application, false);
    }
}
