/*
 * LE scan callback that wraps each scan result in a task and runs that task on the activity's UI
 * thread.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import tw.com.pridador.imovementwatch.DeviceScanRadarActivity;

public class RadarScanCallback implements BluetoothAdapter.LeScanCallback {
    public final DeviceScanRadarActivity activity;

    public RadarScanCallback(DeviceScanRadarActivity radarActivity) {
        activity = radarActivity;
    }

    @Override
    public void onLeScan(final BluetoothDevice device,
                         final int rssi,
                         final byte[] scanRecord) {
        // Scan results can arrive off the main thread, and the task updates views, so it is handed
        // to runOnUiThread instead of being run here.
        activity.runOnUiThread(new ScanResultTask(this, scanRecord, rssi, device));
    }
}
