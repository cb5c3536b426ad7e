package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Sets the echo recording flag back to false when the posted delay runs out.
 */
public class EchoRecordingResetRunnable implements Runnable {
    public final MyApplication application;

    public EchoRecordingResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.echoQqCallAlerted(application, false);
    }
}
