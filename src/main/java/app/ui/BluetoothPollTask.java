/*
 * Self-repeating poll: each run reads signal strength if the service is connected, then reposts
 * itself on the service's main handler 500 ms later.
 */
package app.ui;

import android.bluetooth.BluetoothProfile;

import tw.com.pridador.imovementwatch.BluetoothLeService;

public class BluetoothPollTask implements Runnable {
    public final BluetoothLeService service;

    public BluetoothPollTask(BluetoothLeService service) {
        this.service = service;
    }

    public void run() {
        if (service.connectionState == BluetoothProfile.STATE_CONNECTED)
            service.readSignalStrength();

        service.mainHandler.postDelayed(this, 500);
    }
}
