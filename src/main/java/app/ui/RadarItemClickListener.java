/*
 * Treats a tap on any item of the radar scan list as a scan timeout by calling
 * DeviceScanRadarActivity.onScanTimeout. The tapped position and item are not used.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import tw.com.pridador.imovementwatch.DeviceScanRadarActivity;

public class RadarItemClickListener implements AdapterView.OnItemClickListener {
    public final DeviceScanRadarActivity activity;

    public RadarItemClickListener(DeviceScanRadarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceScanRadarActivity.onScanTimeout(this.activity);
    }
}
