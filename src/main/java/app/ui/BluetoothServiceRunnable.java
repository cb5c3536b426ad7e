package app.ui;

import tw.com.pridador.imovementwatch.BluetoothLeService;

/**
 * Stops the scan each time it runs. It never reposts itself.
 */
public class BluetoothServiceRunnable implements Runnable {
    public final BluetoothLeService service;

    public BluetoothServiceRunnable(BluetoothLeService bluetoothLeService) {
        this.service = bluetoothLeService;
    }

    @Override
    public void run() {
        this.service.stopScan();
    }
}
