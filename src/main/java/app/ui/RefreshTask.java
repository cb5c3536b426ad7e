package app.ui;

/**
 * Posted runnable that calls requestActivityHistory on the owner's service each time it runs.
 */
public class RefreshTask implements Runnable {
    public final BleGattCallback owner;

    public RefreshTask(BleGattCallback o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.service.requestActivityHistory();
    }
}
