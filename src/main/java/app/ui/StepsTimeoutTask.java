/*
 * Clears HomeFragment's busy flag when run, the same flag that a disconnect clears.
 */
package app.ui;

public class StepsTimeoutTask implements Runnable {
    public final HomeFragment owner;

    public StepsTimeoutTask(HomeFragment homeFragment) {
        this.owner = homeFragment;
    }

    @Override
    public void run() {
        owner.busy = false;
    }
}
