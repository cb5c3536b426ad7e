/*
 * LE scan callback that looks for the device saved under ref_key_device_address and, on a match,
 * stops the scan and asks the service to connect unless connectionState is 2.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.BluetoothLeService;

public class BluetoothScanCallback implements BluetoothAdapter.LeScanCallback {
    public final BluetoothLeService service;

    public BluetoothScanCallback(BluetoothLeService service2) {
        this.service = service2;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String deviceAddress = SettingsStore.getString("ref_key_device_address", null);
        // With no saved address deviceAddress is null, equals returns false, and no device ever
        // matches.
        if (device.getAddress().equals(deviceAddress)) {
            service.stopScan();
            // The scan is stopped either way; only the connect call depends on the state.
            if (service.connectionState != 2) {
                service.connectTo(deviceAddress, BluetoothLeService.isConnectEnabled(service));
            }
        }
    }
}
