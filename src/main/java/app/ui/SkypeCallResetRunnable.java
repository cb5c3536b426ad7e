package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Skype counterpart of the other call-alert resets: it passes false where the Skype call alert
 * passes true. That call keeps no flag.
 */
public class SkypeCallResetRunnable implements Runnable {
    public final MyApplication application;

    public SkypeCallResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.echoSkypeCallAlerted(application, false);
    }
}
