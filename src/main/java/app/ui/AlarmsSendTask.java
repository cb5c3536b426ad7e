/*
 * Runnable wrapper around one service call; owner.service is read on every run, not when the task
 * is built.
 */
package app.ui;

/**
 * Calls sendAlarmsCombined on the owner's service.
 */
public class AlarmsSendTask implements Runnable {
    public final BleGattCallback owner;

    public AlarmsSendTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.sendAlarmsCombined();
    }
}
