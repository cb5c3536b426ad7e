/*
 * Ends a device scan. It hides the indeterminate progress spinner, clears the scanning flag, stops
 * the LE scan with the activity's scanCallback and rebuilds the options menu.
 */
package app.ui;

import tw.com.pridador.imovementwatch.DeviceScanActivity;

public class StopScanTask implements Runnable {
    public final DeviceScanActivity activity;

    public StopScanTask(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setProgressBarIndeterminateVisibility(false);
        DeviceScanActivity.setScanningFlag(this.activity, false);
        this.activity.bluetoothAdapter.stopLeScan(this.activity.scanCallback);
        this.activity.invalidateOptionsMenu();
    }
}
