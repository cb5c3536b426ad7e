package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Sets the application's WeChat call alert flag to false whenever it runs, without checking its current
 * value.
 */
public class WeChatCallResetRunnable implements Runnable {
    public final MyApplication application;

    public WeChatCallResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.updateWeChatCallAlerted(application, false);
    }
}
