/*
 * Runnable posted as a timeout: when it fires, it makes the service advance to its next operation,
 * passing true, and then logs under the service's tag.
 */
package app.ui;

import android.util.Log;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class BleTimeoutTask implements Runnable {
    public final BluetoothLeService service;

    public BleTimeoutTask(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.processNextOperation(true);
        Log.d(BluetoothLeService.logTag, "TimeoutRunnable execute");
    }
}
