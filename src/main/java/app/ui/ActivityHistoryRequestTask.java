package app.ui;

/**
 * Posted runnable that calls requestActivityHistory on the owner's service each time it runs.
 */
public class ActivityHistoryRequestTask implements Runnable {
    public final BleGattCallback owner;

    public ActivityHistoryRequestTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.requestActivityHistory();
    }
}
