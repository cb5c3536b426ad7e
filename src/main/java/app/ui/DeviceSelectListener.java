/*
 * Handles a tap on a scanned device. It stops any running LE scan, returns the device's name and
 * address to the caller as the activity result, then finishes.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tw.com.pridador.imovementwatch.DeviceScanActivity;

public class DeviceSelectListener implements AdapterView.OnItemClickListener {
    public final DeviceScanActivity activity;

    public DeviceSelectListener(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BluetoothDevice device = DeviceScanActivity.getAdapter(this.activity).devices.get(position);
        if (device != null) {
            // Stopping the scan here keeps LeScanCallbackImpl from posting more results to the
            // activity while it closes.
            if (this.activity.scanning) {
                this.activity.bluetoothAdapter.stopLeScan(this.activity.scanCallback);
                DeviceScanActivity.setScanningFlag(this.activity, false);
            }
            Intent intent = new Intent();
            intent.putExtra(DeviceScanActivity.EXTRA_DEVICE_NAME, device.getName());
            intent.putExtra(DeviceScanActivity.EXTRA_DEVICE_ADDRESS, device.getAddress());
            // -1 is the value of Activity.RESULT_OK. Nothing is returned if the device at that
            // position is null.
            this.activity.setResult(-1, intent);
            this.activity.finish();
        }
    }
}
