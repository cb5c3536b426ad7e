/*
 * Updates the shared BluetoothLeService from adapter state broadcasts. When the adapter is turning
 * off, it disconnects and broadcasts a GATT-disconnected action. When it is off, it sets
 * connectionState to 0 and cancels any pending scan restart. When it is on, it schedules
 * scanRestartTask on the service's mainHandler 3 s later. It reads and writes the service's fields
 * directly rather than going through methods.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tw.com.pridador.imovementwatch.BluetoothLeService;

/**
 * Drives the service from adapter power changes.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    public final BluetoothLeService service;

    public BluetoothStateReceiver(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
            // A missing extra yields -1, which falls to default and does nothing.
            switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1)) {
                case BluetoothAdapter.STATE_OFF:
                    Log.d(BluetoothLeService.logTag, "STATE_OFF");
                    service.connectionState = 0;
                    // Cancels a restart posted by an earlier STATE_ON that has not run yet.
                    service.mainHandler.removeCallbacks(service.scanRestartTask);
                    return;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.d(BluetoothLeService.logTag, "STATE_TURNING_ON");
                    return;
                case BluetoothAdapter.STATE_ON:
                    Log.d(BluetoothLeService.logTag, "STATE_ON");
                    // If STATE_OFF arrives within these 3000 ms, the removal in the STATE_OFF
                    // branch cancels this restart before it runs.
                    service.mainHandler.postDelayed(service.scanRestartTask, 3000L);
                    return;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.d(BluetoothLeService.logTag, "STATE_TURNING_OFF");
                    // The disconnect runs while the adapter is still turning off, and listeners
                    // then get the disconnected broadcast.
                    service.disconnect2();
                    BluetoothLeService.sendAction(service, "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
                    return;
                default:
                    return;
            }
        }
    }
}
