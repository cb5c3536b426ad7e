/*
 * Broadcast receiver that hands data-available broadcasts to the activity's static handler, along
 * with the characteristic string and the raw byte payload from the intent extras.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.pridador.imovementwatch.VirtualHandleActivity;

public class DataAvailableReceiver extends BroadcastReceiver {
    public final VirtualHandleActivity activity;

    public DataAvailableReceiver(VirtualHandleActivity virtualHandleActivity) {
        activity = virtualHandleActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared first, so a null action fails the check instead of throwing,
        // and any other action is ignored.
        if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(
                intent.getAction())) {
            VirtualHandleActivity.handleCharacteristicData(activity,
                    intent.getStringExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC"),
                    intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
        }
    }
}
