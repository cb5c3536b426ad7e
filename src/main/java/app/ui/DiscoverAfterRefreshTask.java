/*
 * Marks a reconnect as pending on the BLE service, then starts GATT service discovery and logs
 * whether discoverServices returned true. It differs from DiscoverServicesTask only in its log
 * text.
 */
package app.ui;

import android.util.Log;

import app.util.StringBuilders;
import tw.com.pridador.imovementwatch.BluetoothLeService;

public class DiscoverAfterRefreshTask implements Runnable {
    public final BleGattCallback owner;

    public DiscoverAfterRefreshTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Set before discovery starts, so DiscoverTimeoutTask disconnects if the flag is still set
        // when it runs.
        BluetoothLeService.setReconnectPending(owner.service, true);
        Log.i(BluetoothLeService.logTag, StringBuilders.toBuilder("Attempting to start service discovery  after refreshDeviceCache:").append(BluetoothLeService.getBluetoothGatt(owner.service).discoverServices()).toString());
    }
}
