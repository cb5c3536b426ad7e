/*
 * Runnable that calls stopScan on the BluetoothLeService it was built with, so stopping a scan can
 * be posted to a handler.
 */
package app.ui;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class ServiceScanStopTask implements Runnable {
    public final BluetoothLeService service;

    public ServiceScanStopTask(BluetoothLeService bluetoothLeService) {
        this.service = bluetoothLeService;
    }

    @Override
    public void run() {
        this.service.stopScan();
    }
}
