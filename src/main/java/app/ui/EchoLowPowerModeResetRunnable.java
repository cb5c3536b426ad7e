package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Sets the echo low power mode flag back to false when the posted delay runs out.
 */
public class EchoLowPowerModeResetRunnable implements Runnable {
    public final MyApplication application;

    public EchoLowPowerModeResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.echoSkypeCallAlerted(application, false);
    }
}
