package app.ui;

/**
 * Calls sendBreakReminder on the owner's service.
 */
public class ServiceStopTask implements Runnable {
    public final BleGattCallback owner;

    public ServiceStopTask(BleGattCallback owner2) {
        owner = owner2 ;
        }

    @Override
    public void run() {
        owner.service.sendBreakReminder();
    }
}
