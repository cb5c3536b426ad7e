package app.ui;

/**
 * Posted runnable that calls setStepsGoal on the owner's service each time it runs.
 */
public class RefreshTaskB implements Runnable {
    public final BleGattCallback owner;

    public RefreshTaskB(BleGattCallback o) {
        owner = o;
    }

    @Override
    public void run() {
        owner.service.setStepsGoal();
    }
}
