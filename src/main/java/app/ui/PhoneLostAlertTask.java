package app.ui;

/**
 * Posted runnable that calls sendPhoneLostAlert on the owner's service each time it runs.
 */
public class PhoneLostAlertTask implements Runnable {
    public final BleGattCallback owner;

    public PhoneLostAlertTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.sendPhoneLostAlert();
    }
}
