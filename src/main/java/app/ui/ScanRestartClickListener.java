/*
 * Restart-scan button handler. It empties and redraws the device list, clears the scanning flag,
 * then posts a DeviceScanTask to the activity's handler to run 500 ms later.
 */
package app.ui;

import android.view.View;

import tw.com.pridador.imovementwatch.DeviceScanActivity;

public class ScanRestartClickListener implements View.OnClickListener {
    public final DeviceScanActivity activity;

    public ScanRestartClickListener(DeviceScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DeviceScanActivity.getAdapter(this.activity).devices.clear();
        DeviceScanActivity.getAdapter(this.activity).notifyDataSetChanged();
        DeviceScanActivity.setScanningFlag(this.activity, false);
        this.activity.handler.postDelayed(new DeviceScanTask(this), 500);
    }
}
