/*
 * Delayed task that BondStateReceiver posts after bonding completes. It gives the receiver's
 * service a BluetoothInputDeviceHelper, built with the service's connection listener, but only if
 * none exists yet.
 */
package app.ui;

import app.data.BluetoothInputDeviceHelper;
import tw.com.pridador.imovementwatch.BluetoothLeService;

public class BondConnectRunnable implements Runnable {
    public final BondStateReceiver owner;

    public BondConnectRunnable(BondStateReceiver bondStateReceiver) {
        this.owner = bondStateReceiver;
    }

    @Override
    public void run() {
        // The null check keeps repeated bond events from replacing a helper that already exists.
        if (BluetoothLeService.getInputDeviceHelper(owner.service) == null) {
            BluetoothLeService.setInputDeviceHelper(owner.service, new BluetoothInputDeviceHelper(owner.service.getApplicationContext(), BluetoothLeService.getConnectionListener(owner.service)));
        }
    }
}
