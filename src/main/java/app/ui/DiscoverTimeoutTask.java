/*
 * Timeout check for service discovery. If the service's reconnect-pending flag is still set when
 * this runs, it logs and calls disconnect2; otherwise it does nothing.
 */
package app.ui;

import android.util.Log;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class DiscoverTimeoutTask implements Runnable {
    public final BleGattCallback owner;

    public DiscoverTimeoutTask(BleGattCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (BluetoothLeService.isReconnectPending(owner.service)) {
            Log.i(BluetoothLeService.logTag, "discoverServices timeout, disconnect.");
            owner.service.disconnect2();
        }
    }
}
