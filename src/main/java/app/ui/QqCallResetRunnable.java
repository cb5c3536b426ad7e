package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Runs one minute after a QQ call alert. The call it makes keeps no flag.
 */
public class QqCallResetRunnable implements Runnable {
    public final MyApplication application;

    public QqCallResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.echoQqCallAlerted(application, false);
    }
}
