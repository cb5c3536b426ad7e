/*
 * Filters one BLE scan result on the UI thread and records it in the scan screen's list adapter. A
 * result is dropped unless its advertised service UUIDs include GattUuids.SERVICE_UUID. Otherwise
 * the device is listed once and its latest RSSI is stored, then the list is redrawn.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;

import tw.com.pridador.imovementwatch.DeviceScanActivity;

public class AddScanDeviceTask implements Runnable {
    public final LeScanCallbackImpl scanCallback;
    public final byte[] scanRecord;
    public final BluetoothDevice device;
    public final int rssi;

    public AddScanDeviceTask(LeScanCallbackImpl scanCallback, byte[] scanRecord, BluetoothDevice device, int rssi) {
        this.scanCallback = scanCallback;
        this.scanRecord = scanRecord;
        this.device = device;
        this.rssi = rssi;
    }

    @Override
    public void run() {
        if (!DeviceScanActivity.parseServiceUuids(scanRecord).contains(GattUuids.SERVICE_UUID)) {
            return;
        }
        DeviceScanActivity.DeviceListAdapter adapter = DeviceScanActivity.getAdapter(scanCallback.activity);
        // Only newly list devices whose signal is strong enough
        if (!adapter.devices.contains(device) && rssi > -78) {
            adapter.devices.add(device);
        }
        // Stored even when the device was not listed. For example, a new device at rssi -80 fails
        // the -78 check, so it gets an rssiByDevice entry but no row in devices.
        adapter.rssiByDevice.put(device, rssi);
        DeviceScanActivity.getAdapter(scanCallback.activity).notifyDataSetChanged();
    }
}
