package app.ui;

/**
 * Posted runnable that calls setStepsGoal on the owner's service each time it runs.
 */
public class StepsGoalSendTask implements Runnable {
    public final BleGattCallback owner;

    public StepsGoalSendTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.service.setStepsGoal();
    }
}
