/*
 * Marks a reconnect as pending on the BLE service, then starts GATT service discovery on the
 * service's BluetoothGatt and logs the boolean that discoverServices returns.
 */
package app.ui;

import android.util.Log;

import app.util.StringBuilders;
import tw.com.pridador.imovementwatch.BluetoothLeService;

public class DiscoverServicesTask implements Runnable {
    public final BleGattCallback owner;

    public DiscoverServicesTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // DiscoverTimeoutTask reads this flag and disconnects if it is still set when the timeout
        // runs.
        BluetoothLeService.setReconnectPending(owner.service, true);
        Log.i(BluetoothLeService.logTag, StringBuilders.toBuilder("Attempting to start service discovery:").append(BluetoothLeService.getBluetoothGatt(owner.service).discoverServices()).toString());
    }
}
