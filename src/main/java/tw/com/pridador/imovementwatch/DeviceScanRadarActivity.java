/*
 * Scans for Bluetooth LE devices while the screen is in front, for at most five minutes at a time.
 * onResume and onPause start and stop the scan through startOrStopScan; starting also posts
 * scanStopTask on the shared handler, and when that fires onScanTimeout stops and closes. The
 * result is RESULT_CANCELED from onCreate on. The static helpers give plain access to the
 * activity's adapter, callback, views, threshold and scanning flag, and getSignalPercent rates a
 * reading against the stored threshold.
 */
package tw.com.pridador.imovementwatch;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.util.AppUtils;

import app.data.SettingsStore;
import app.ui.RadarScanCallback;
import app.ui.ScanStopTask;

import java.util.List;
import java.util.UUID;

/**
 * Proximity pick: scans for the watch and shows the RSSI and a signal image of each result. The
 * first watch at or above the RSSI setting becomes the result (see ScanResultTask), under the
 * same extras as DeviceScanActivity.
 */
public class DeviceScanRadarActivity extends AppCompatActivity {
    public static String DEVICE_NAME_EXTRA = DeviceScanActivity.EXTRA_DEVICE_NAME;
    public static String DEVICE_ADDRESS_EXTRA = DeviceScanActivity.EXTRA_DEVICE_ADDRESS;

    public BluetoothAdapter bluetoothAdapter;
    public boolean scanning;
    public int rssiSetting;
    public Handler handler;
    public TextView deviceRssiText;
    public ImageView scanningImage;

    /**
     * Both are built with this activity before onCreate runs, so at that moment the adapter, views
     * and threshold are still unset.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new RadarScanCallback(this);
    public final Runnable scanStopTask = new ScanStopTask(this);

    /**
     * Parsing is left to DeviceScanActivity.parseServiceUuids; the activity argument has no effect
     * on the result.
     */
    public static List<UUID> getServiceUuids(DeviceScanRadarActivity activity, byte[] advData) {
        return DeviceScanActivity.parseServiceUuids(advData);
    }

    public static TextView getDeviceRssiText(DeviceScanRadarActivity activity) {
        return activity.deviceRssiText;
    }

    public static ImageView getScanningImage(DeviceScanRadarActivity activity) {
        return activity.scanningImage;
    }

    public static int getRssiSetting(DeviceScanRadarActivity activity) {
        return activity.rssiSetting;
    }

    public static BluetoothAdapter getBluetoothAdapter(DeviceScanRadarActivity activity) {
        return activity.bluetoothAdapter;
    }

    public static BluetoothAdapter.LeScanCallback getLeScanCallback(DeviceScanRadarActivity activity) {
        return activity.leScanCallback;
    }

    public static boolean setScanning(DeviceScanRadarActivity activity, boolean value) {
        activity.scanning = value;
        return value;
    }

    /**
     * The same scale as DeviceScanActivity.calculateSignalPercent, against the RSSI setting.
     */
    public static int getSignalPercent(DeviceScanRadarActivity activity, int rssi) {
        int signal;

        // A reading weaker than the threshold is mirrored to the other side of it and divided by
        // itself. Example with the default -50: rssi -70 gives offset -20 and adjusted -30, and
        // -30 * 100 / -70 = 42 after integer division.
        if (rssi < activity.rssiSetting) {
            int offset = rssi - activity.rssiSetting;
            int adjusted = activity.rssiSetting - offset;

            signal = adjusted * 100 / rssi;
            // The result drops to zero or below once rssi is at or under twice the threshold (-100
            // for -50), for example -120 gives 2000 / -120 = -16; it is raised to 1, so a device
            // that was heard never shows 0.
            if (signal <= 0)
                signal = 1;
        } else {
            signal = 100;
        }

        return signal;
    }

    /**
     * Ends the scan without a result; the screen closes with RESULT_CANCELED.
     */
    public static void onScanTimeout(DeviceScanRadarActivity activity) {
        activity.startOrStopScan(false);
        activity.finish();
    }

    /**
     * On API 23+ the call returns without changing state if either location check fails.
     */
    public final void startOrStopScan(boolean enabled) {
        // Stopping goes through the same two checks as starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }

            if (!AppUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }
        }

        if (enabled) {
            // stop scanning after 5 minutes; the stop of an earlier scan is dropped first
            handler.removeCallbacks(scanStopTask);
            // 1000 * 60 * 5 = 300000 ms, and each onResume restarts that window.
            handler.postDelayed(scanStopTask, 1000 * 60 * 5);

            setProgressBarIndeterminateVisibility(true);
            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            // The posted scanStopTask stays queued here and is only removed by the next start, so
            // it can still fire after onPause.
            setProgressBarIndeterminateVisibility(false);
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_scan_radar);

        // Made on the main thread, so scanStopTask runs there.
        handler = new Handler();

        // The result stays cancelled unless a watch is found.
        setResult(RESULT_CANCELED);

        // With no adapter the screen closes before the views, threshold or action bar are set.
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        deviceRssiText = (TextView) findViewById(R.id.device_rssi);
        scanningImage = (ImageView) findViewById(R.id.scanning_image);

        // Threshold in dBm; defaults to -50.
        rssiSetting = SettingsStore.getInt("ref_key_rssi_setting", -50);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // custom action bar view
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true); // show home button

            TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            tvTitle.setText(R.string.select_device);
        }
    }

    @Override
    public void onActivityResult(final int req, final int res, final Intent data) {
        // Request 1 is the Bluetooth enable prompt. Declining it closes the screen.
        if (req == 1 && res == RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(req, res, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scan below starts in the same call and does not wait for the answer, which arrives
        // in onActivityResult under request 1.
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }

        startOrStopScan(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        startOrStopScan(false);
    }
}
