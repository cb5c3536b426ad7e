/*
 * Broadcast receiver that links Bluetooth data broadcasts to the CameraActivity4 it is built with.
 * The payload bytes are passed on unchanged and can be null when the broadcast has no data extra,
 * because getByteArrayExtra returns null for a missing key.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.pridador.imovementwatch.CameraActivity4;

/**
 * Forwards data-available broadcasts to CameraActivity4.handleBluetoothCommand, but only for characteristic
 * ffa3. Other characteristics and actions are dropped.
 */
public class CameraDataReceiver extends BroadcastReceiver {
    public final CameraActivity4 activity;

    public CameraDataReceiver(CameraActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            final String characteristicUuid = intent.getStringExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC");
            // The constant comes first in equals, so a broadcast without the characteristic extra
            // is simply ignored.
            if("0000ffa3-0000-1000-8000-00805f9b34fb".equals(characteristicUuid)) {
                final byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                activity.handleBluetoothCommand(data);
            }
        }
    }
}
