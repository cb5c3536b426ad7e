package app.ui;

import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Sets the WhatsApp call alert flag back to false when the posted delay runs out.
 */
public class WhatsAppCallResetRunnable implements Runnable {
    public final MyApplication application;

    public WhatsAppCallResetRunnable(MyApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        MyApplication.updateWhatsAppCallAlerted(application, false);
    }
}
