/*
 * Moves each LE scan result onto the scan activity's UI thread with runOnUiThread. There
 * AddScanDeviceTask filters the result and updates the device list adapter.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import tw.com.pridador.imovementwatch.DeviceScanActivity;

public class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {
    public final DeviceScanActivity activity;

    public LeScanCallbackImpl(DeviceScanActivity deviceScanActivity) {
        this.activity = deviceScanActivity;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        this.activity.runOnUiThread(new AddScanDeviceTask(this, scanRecord, bluetoothDevice, rssi));
    }
}
