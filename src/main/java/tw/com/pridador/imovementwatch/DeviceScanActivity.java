/*
 * Lets the user pick a Bluetooth LE device from a live scan. onCreate gets the Bluetooth adapter
 * and presets a cancelled result. Each onResume may ask to enable Bluetooth, installs a fresh
 * DeviceListAdapter, starts the legacy LE scan and posts a stop task five minutes later. onPause
 * stops the scan and clears the found devices. Helper classes receive this activity and share its
 * adapter, scanning flag, RSSI threshold and handler. The static accessors expose some of that
 * state, and calculateSignalPercent turns a device's RSSI into the percentage drawn in each row.
 */
package tw.com.pridador.imovementwatch;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.util.AppUtils;

import app.data.SettingsStore;
import app.ui.ScanRestartClickListener;
import app.ui.DeviceSelectListener;
import app.ui.StopScanTask;
import app.ui.LeScanCallbackImpl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class DeviceScanActivity extends AppCompatActivity {
    public static String EXTRA_DEVICE_NAME = "device_name";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    public DeviceListAdapter deviceAdapter;
    public BluetoothAdapter bluetoothAdapter;
    public boolean scanning;
    /**
     * RSSI in dBm at or above which a device shows full signal; it is loaded in onCreate with a
     * default of -50.
     */
    public int rssiThreshold;
    public Handler handler;
    public AlertDialog locationDialog;

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here pairs with the start in onResume. The list is emptied, and onResume
        // installs a new adapter anyway.
        startOrStopScan(false);

        deviceAdapter.devices.clear();
        if(locationDialog != null && locationDialog.isShowing())
            locationDialog.dismiss();
    }

    /**
     * Walks the advertising payload as a series of structures. Each structure holds a length byte,
     * then a type byte, then length-1 data bytes. It collects 16-bit and 128-bit service UUIDs. A
     * zero length (padding) or a length past the end of the buffer stops parsing.
     */
    public static List<UUID> parseServiceUuids(byte[] advData) {
        List<UUID> serviceUUIDs = new ArrayList<>();

        ByteBuffer buffer = ByteBuffer.wrap(advData).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) break;
            if (length > buffer.remaining()) break;

            // end covers the type byte plus the data, so jumping to it skips structures of
            // unlisted types.
            int end = buffer.position() + length;
            byte type = buffer.get();
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    while (end - buffer.position() >= 2) {
                        // The two bytes are read little-endian. %x prints a negative short as its
                        // unsigned 16-bit value. Bytes 0x0D 0x18 become short 0x180D, which gives
                        // 0000180d-0000-1000-8000-00805f9b34fb in the Bluetooth base UUID.
                        serviceUUIDs.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (end - buffer.position() >= 16) {
                        // A 128-bit UUID is also sent little-endian, so the first 8 bytes are its
                        // least significant half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        serviceUUIDs.add(new UUID(msb, lsb));
                    }
                    break;

                default:
                    break;
            }
            buffer.position(end);
        }

        return serviceUUIDs;
    }

    // Device scan callback.
    public BluetoothAdapter.LeScanCallback scanCallback = new LeScanCallbackImpl(this);

    /**
     * Below the threshold t, the result is (2t - rssi) * 100 / rssi, with integer division, and is
     * clamped up to 1. With t = -50 and rssi = -70 this gives -30 * 100 / -70 = 42. With rssi =
     * -100 it gives 0, which becomes 1.
     */
    public static int calculateSignalPercent(DeviceScanActivity deviceScanActivity, int rssi) {
        int signal;
        int level = rssi;

        if (level < deviceScanActivity.rssiThreshold) {
            int rssiRange = deviceScanActivity.rssiThreshold;
            int offset = level - rssiRange;
            int adjusted = rssiRange - offset;

            signal = adjusted * 100 / level;
            if (signal <= 0)
                signal = 1;
        } else {
            signal = 100;
        }

        return signal;
    }

    public static DeviceListAdapter getAdapter(DeviceScanActivity activity) {
        return activity.deviceAdapter;
    }

    /**
     * Returns the value it stores, so the call can be used as an expression.
     */
    public static boolean setScanningFlag(DeviceScanActivity activity, boolean value) {
        activity.scanning = value;
        return value;
    }

    /**
     * On API 23 and above, a missing location permission makes this return without starting or
     * stopping the scan and without refreshing the menu.
     */
    public final void startOrStopScan(boolean enabled) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M Permission check
            if(!AppUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }

            if(!AppUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return;
            }
        }

        if (enabled) {
            // stop scanning after 5 minutes; the stop of an earlier scan is dropped first
            handler.removeCallbacks(stopScanTask);
            handler.postDelayed(stopScanTask, 1000*60*5);

            setProgressBarIndeterminateVisibility(true);
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            setProgressBarIndeterminateVisibility(false);
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }

        // Rebuilds the options menu so it can reflect the new scanning state.
        invalidateOptionsMenu();
    }

    public AdapterView.OnItemClickListener itemClickListener = new DeviceSelectListener(this);
    public final Runnable stopScanTask = new StopScanTask(this);

    @Override
    public void onActivityResult(final int req, final int res, final Intent data) {
        // Request 1 is the Bluetooth-enable prompt from onResume. Declining it closes the picker.
        if (req == 1 && res == RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(req, res, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_scan);

        handler = new Handler();

        // The result stays cancelled unless something sets another result before finishing.
        setResult(RESULT_CANCELED);

        ////////////////////  Setup BLE /////////////////////////////
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if ((bluetoothAdapter == null)) {
            // Device does not support Bluetooth
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            // Finishing inside onCreate skips onResume, which would otherwise use the null
            // adapter.
            finish();
            return;
        }

        Button buttonScan = (Button) findViewById(R.id.button_scan);
        buttonScan.setOnClickListener(new ScanRestartClickListener(this));

        ListView devicesListView = (ListView) findViewById(R.id.found_devices);
        devicesListView.setOnItemClickListener(itemClickListener);

        rssiThreshold = SettingsStore.getInt("ref_key_rssi_setting", -50);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // custom action bar view
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true); // show home button

            TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            tvTitle.setText(R.string.select_device);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scan below is started even while the enable prompt is still pending.
        if (!bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            }
        }

        // Clear the devices list
        deviceAdapter = new DeviceListAdapter();
        ((ListView) findViewById(R.id.found_devices)).setAdapter(deviceAdapter);
        startOrStopScan(true);

        // API 28 and above: warn when location is off. The dialog is dismissed in onPause.
        if(Build.VERSION.SDK_INT >= 28) {
            // Alert user to open location service
            EmergencyHelper helper = new EmergencyHelper(this, false);
            if(!helper.isLocationProviderEnabled()) {
                locationDialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.os9_location_for_scan)
                        .show();
            }
        }
    }

    static class DeviceViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView rssiView;
        public ProgressBar progressBar;
    }

    public class DeviceListAdapter extends BaseAdapter {
        /**
         * getView unboxes the value for each listed device, so every device in devices needs an
         * entry here or getView throws NullPointerException.
         */
        public final HashMap<BluetoothDevice, Integer> rssiByDevice = new HashMap<BluetoothDevice, Integer>();
        public ArrayList<BluetoothDevice> devices;
        public LayoutInflater inflater;

        public DeviceListAdapter() {
            super();
            devices = new ArrayList<BluetoothDevice>();
            inflater = DeviceScanActivity.this.getLayoutInflater();
        }

        public int getCount() {
            return devices.size();
        }

        public Object getItem(int i) {
            return devices.get(i);
        }

        /**
         * A row's position is used as its id.
         */
        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            View vg;
            DeviceViewHolder viewHolder;

            // A recycled row reuses the holder in its tag, so findViewById runs only once per
            // inflated view.
            if (view == null) {
                vg = inflater.inflate(R.layout.device_found_list, null);
                viewHolder = new DeviceViewHolder();
                viewHolder.addressView = (TextView) vg.findViewById(R.id.device_address);
                viewHolder.nameView = (TextView) vg.findViewById(R.id.device_name);
                viewHolder.rssiView = (TextView) vg.findViewById(R.id.device_rssi);
                viewHolder.progressBar = (ProgressBar) vg.findViewById(R.id.progressBar);
                vg.setTag(viewHolder);
            } else {
                vg = view;
                viewHolder = (DeviceViewHolder) vg.getTag();
            }

            BluetoothDevice device = devices.get(i);
            final String deviceName = device.getName();
            // A null or empty name shows the unknown-device text instead.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.nameView.setText(deviceName);
            else
                viewHolder.nameView.setText(R.string.unknown_device);
            viewHolder.addressView.setText(device.getAddress());
            final int rssi = rssiByDevice.get(device);
            viewHolder.rssiView.setText(rssi + "");
            viewHolder.progressBar.setProgress(calculateSignalPercent(DeviceScanActivity.this, rssi));
            return vg;
        }

    }
}
