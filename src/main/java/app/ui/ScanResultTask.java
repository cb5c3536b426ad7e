/*
 * Handles one LE scan result on the UI thread. It drops devices that do not advertise the device
 * service UUID, then shows the RSSI and a signal icon. Once the signal reaches the configured
 * threshold, it stops scanning and returns the device name and address to the caller after a short
 * delay.
 */
package app.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import tw.com.pridador.imovementwatch.DeviceScanRadarActivity;
import tw.com.pridador.imovementwatch.R;

public class ScanResultTask implements Runnable {
    public final RadarScanCallback owner;
    /**
     * Raw advertisement bytes, which the activity parses to get the advertised service UUIDs.
     */
    public final byte[] scanRecord;
    /**
     * Signal strength in dBm as reported by the scan; values closer to zero mean a stronger
     * signal.
     */
    public final int rssi;
    public final BluetoothDevice device;

    public ScanResultTask(RadarScanCallback callback,
                   byte[] scanRecord,
                   int rssi,
                   BluetoothDevice device
    ) {
        owner = callback;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.device = device;
    }

    @Override
    public void run() {
        // Results without the device service UUID return here, before any view is touched.
        if (!DeviceScanRadarActivity.getServiceUuids(owner.activity, this.scanRecord).contains(GattUuids.DEVICE_SERVICE_UUID)) {
            return;
        }
        DeviceScanRadarActivity.getDeviceRssiText(owner.activity).setText(new StringBuilder().append(rssi).toString());
        // Icons are chosen by percent bands: 75 and up gives signal_0, 50 to 74 gives signal_1, 25
        // to 49 gives signal_2 and below 25 gives signal_3. For example, 60 percent falls through
        // the first check and lands on signal_1.
        if (DeviceScanRadarActivity.getSignalPercent(owner.activity, rssi) >= 75) {
            DeviceScanRadarActivity.getScanningImage(owner.activity).setImageResource(R.drawable.signal_0);
        } else if (DeviceScanRadarActivity.getSignalPercent(owner.activity, rssi) >= 50) {
            DeviceScanRadarActivity.getScanningImage(owner.activity).setImageResource(R.drawable.signal_1);
        } else if (DeviceScanRadarActivity.getSignalPercent(owner.activity, rssi) >= 25) {
            DeviceScanRadarActivity.getScanningImage(owner.activity).setImageResource(R.drawable.signal_2);
        } else {
            DeviceScanRadarActivity.getScanningImage(owner.activity).setImageResource(R.drawable.signal_3);
        }
        // The RSSI threshold check uses the raw dBm value, not the percent. For example, with a
        // setting of -60, a reading of -55 passes and a reading of -70 does not.
        if (rssi >= DeviceScanRadarActivity.getRssiSetting(owner.activity)) {
            // The scan is stopped and the flag cleared before the delayed finish, so no new
            // results start a second round during the 1200 ms wait.
            DeviceScanRadarActivity.getBluetoothAdapter(owner.activity).stopLeScan(DeviceScanRadarActivity.getLeScanCallback(owner.activity));
            DeviceScanRadarActivity.setScanning(owner.activity, false);
            Intent result = new Intent();
            result.putExtra(DeviceScanRadarActivity.DEVICE_NAME_EXTRA, device.getName());
            result.putExtra(DeviceScanRadarActivity.DEVICE_ADDRESS_EXTRA, device.getAddress());
            // The signal stays on screen for 1200 ms before the result is set and the activity
            // finishes; the UI thread is not held meanwhile.
            owner.activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    owner.activity.setResult(Activity.RESULT_OK, result);
                    owner.activity.finish();
                }
            }, 1200);
        }
    }
}
