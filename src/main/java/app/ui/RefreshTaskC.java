package app.ui;

/**
 * Posted runnable that calls sendPhoneLostAlert on the owner's service each time it runs.
 */
public class RefreshTaskC implements Runnable {
    public final BleGattCallback owner;

    public RefreshTaskC(BleGattCallback o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.service.sendPhoneLostAlert();
    }
}
