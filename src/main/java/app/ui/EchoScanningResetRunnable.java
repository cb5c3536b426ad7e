package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

public class EchoScanningResetRunnable implements Runnable {
    public final MyApplication application;

    public EchoScanningResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.echoJustUnlocked(application, false);
    }
}
