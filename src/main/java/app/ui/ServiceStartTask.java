package app.ui;

/**
 * Calls sendAlarmsCombined on the owner's service.
 */
public class ServiceStartTask implements Runnable {
    public final BleGattCallback owner;

    public ServiceStartTask(BleGattCallback owner2) {
        owner = owner2 ;
        }

    @Override
    public void run() {
        owner.service.sendAlarmsCombined();
    }
}
