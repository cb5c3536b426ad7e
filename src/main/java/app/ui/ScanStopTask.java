/*
 * Runnable that ends the LE scan: it hides the progress spinner, clears the scanning flag, stops
 * the adapter scan with the activity's callback and rebuilds the options menu.
 */
package app.ui;

import tw.com.pridador.imovementwatch.DeviceScanRadarActivity;

public class ScanStopTask implements Runnable {
    public final DeviceScanRadarActivity activity;

    public ScanStopTask(DeviceScanRadarActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.setProgressBarIndeterminateVisibility(false);
        DeviceScanRadarActivity.setScanning(activity, false);
        DeviceScanRadarActivity.getBluetoothAdapter(activity).stopLeScan(DeviceScanRadarActivity.getLeScanCallback(activity));
        activity.invalidateOptionsMenu();
    }
}
