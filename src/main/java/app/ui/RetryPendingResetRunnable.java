package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Sets the retry pending flag back to false when the posted delay runs out.
 */
public class RetryPendingResetRunnable implements Runnable {
    public final MyApplication application;

    public RetryPendingResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.updateLineCallAlerted(application, false);
    }
}
