/*
 * Runnable that passes false to MyApplication.echoJustUnlocked for the stored application; each
 * run repeats that same call.
 */
package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

public class JustUnlockedResetRunnable implements Runnable {
    public final MyApplication application;

    public JustUnlockedResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.echoJustUnlocked(application, false);
    }
}
