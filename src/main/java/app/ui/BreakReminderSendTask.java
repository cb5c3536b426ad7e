/*
 * Runnable wrapper around one service call; owner.service is read on every run, not when the task
 * is built.
 */
package app.ui;

/**
 * Calls sendBreakReminder on the owner's service.
 */
public class BreakReminderSendTask implements Runnable {
    public final BleGattCallback owner;

    public BreakReminderSendTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.sendBreakReminder();
    }
}
