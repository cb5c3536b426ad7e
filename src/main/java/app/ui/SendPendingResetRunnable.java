package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Sets the application's send-pending flag to false whenever it runs, without checking its current
 * value.
 */
public class SendPendingResetRunnable implements Runnable {
    public final MyApplication application;

    public SendPendingResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.updateWeChatCallAlerted(application, false);
    }
}
