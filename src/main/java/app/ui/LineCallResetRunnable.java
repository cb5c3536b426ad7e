package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Sets the LINE call alert flag back to false when the posted delay runs out.
 */
public class LineCallResetRunnable implements Runnable {
    public final MyApplication application;

    public LineCallResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.updateLineCallAlerted(application, false);
    }
}
