/*
 * Every 7,200,000 ms (two hours) it asks the service to send a clock request if connected, then
 * reposts itself on the main handler whether or not it was connected.
 */
package app.ui;

import android.bluetooth.BluetoothProfile;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class ClockCheckTask implements Runnable {
    public final BluetoothLeService service;

    public ClockCheckTask(BluetoothLeService service) {
        this.service = service;
    }

    public void run() {
        if (service.connectionState == BluetoothProfile.STATE_CONNECTED)
            BluetoothLeService.sendClockRequestFor(service);

        service.mainHandler.postDelayed(this, 7200000);
    }
}
