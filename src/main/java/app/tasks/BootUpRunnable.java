/*
 * Clears the application's just-unlocked flag through the boot receiver when run.
 */
package app.tasks;

import tw.com.pridador.imovementwatch.receiver.BootUpReceiver;

public class BootUpRunnable implements Runnable {
    public final BootUpReceiver receiver;

    public BootUpRunnable(BootUpReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.application.setJustUnlocked(false);
    }
}
