/*
 * Updates HomeFragment's views and flags from Bluetooth and camera broadcasts, choosing a branch
 * by the intent's action string. A connection turns the watch icon on. A disconnection resets the
 * battery bar, turns the steps toggle off and clears busy and waitingReply. Service discovery
 * requests steps and battery level. Incoming data is routed by the characteristic UUID extra: the
 * battery level characteristic goes to deliverBatteryLevel and all others go to deliverData.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.R;

public class HomeGattReceiver extends BroadcastReceiver {
    public final HomeFragment owner;

    public HomeGattReceiver(HomeFragment homeFragment) {
        super();
        this.owner = homeFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            Log.d(owner.tag, "ACTION_GATT_CONNECTED");
            owner.watchImage.setImageResource(R.drawable.icon_watch_on);
            // Shows the last saved level, or 0 if none was saved; a fresh reading is requested
            // only after service discovery.
            int batteryLevel = SettingsStore.getInt("ref_key_battery_level", 0);
            HomeFragment.setBatteryProgress(owner, batteryLevel);

        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            Log.d(owner.tag, "ACTION_GATT_DISCONNECTED");
            owner.watchImage.setImageResource(R.drawable.icon_watch_off);
            owner.batteryBar.setProgress(0);

            owner.stepsView.setChecked(false);
            Drawable img = owner.getResources().getDrawable(R.drawable.run_off);
            int size = owner.iconSize;
            // setCompoundDrawables draws using the drawable's own bounds, so those bounds are set
            // to an iconSize square first.
            img.setBounds(0, 0, size, size);
            owner.stepsView.setCompoundDrawables(null, img, null, null);

            // Clears the same busy flag that StepsTimeoutTask resets, so a later connection starts
            // with neither flag set.
            owner.busy = false;
            owner.waitingReply = false;

        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            Log.d(owner.tag, "ACTION_GATT_SERVICES_DISCOVERED");
            HomeFragment.triggerRequestSteps(owner);
            HomeFragment.triggerRequestBatteryLevel(owner);

        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            String characteristic = intent.getStringExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC");

            // battery level characteristic
            if ("00002a19-0000-1000-8000-00805f9b34fb".equals(characteristic)) {
                final byte[] rawData = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                HomeFragment.deliverBatteryLevel(owner, rawData);

            } else {
                byte[] rawData = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                HomeFragment.deliverData(owner, characteristic, rawData);
            }
        } else if ("ACTION_LONG_TERM_CAMERA_STOPPED".equals(action)) {
            owner.cameraView.setChecked(false);
            Drawable img = owner.getResources().getDrawable(R.drawable.camera2_off);
            int size = owner.iconSize;
            img.setBounds(0, 0, size, size);
            owner.cameraView.setCompoundDrawables(null, img, null, null);
        }
    }
}
