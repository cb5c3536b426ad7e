/*
 * Reconnect step run for the Bluetooth service. When the adapter exists and is on, a saved device
 * address exists and the link is not connected, it either connects to that address or unpairs it,
 * depending on the service's connect-enabled flag, and may start a scan.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import app.data.AlarmScheduler;
import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.BluetoothLeService;

public class BluetoothReconnectTask implements Runnable {
    public final BluetoothLeService service;

    public BluetoothReconnectTask(BluetoothLeService service) {
        this.service = service;
    }

    public void run() {
        if (BluetoothLeService.getBluetoothAdapter(service) != null &&
                BluetoothLeService.getBluetoothAdapter(service).getState() == BluetoothAdapter.STATE_ON) {
            String address = SettingsStore.getString("ref_key_device_address", null);
            if (address != null && service.connectionState != BluetoothProfile.STATE_CONNECTED) {
                long disconnectTime = SettingsStore.getLong("ref_key_disconnectTime", 0L);
                // Once more than rescanInterval ms have passed since the stored disconnect time,
                // connecting is re-enabled and the half-hour alarm is scheduled. With no stored
                // time the default 0 makes this true at once, since the current time exceeds 0 +
                // interval.
                if (System.currentTimeMillis() > disconnectTime + service.rescanInterval) {
                    BluetoothLeService.setConnectEnabled(service, true);
                    AlarmScheduler.scheduleHalfHourAlarm(service);
                }

                if (BluetoothLeService.isConnectEnabled(service))
                    service.connectTo(address, true);
                else
                    service.unpairDevice(address);

                // A scan starts only when none is running and the service reports connecting as
                // blocked.
                if (!service.scanning && BluetoothLeService.isConnectBlocked(service))
                    BluetoothLeService.startScan(service);
            }
        }
    }
}
