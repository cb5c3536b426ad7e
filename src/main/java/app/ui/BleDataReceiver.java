/*
 * Receives broadcasts and acts only on the data-available action. For that action it pulls the
 * characteristic identifier and the raw bytes out of the intent and forwards them, with the owning
 * activity, to GMenuActivity.relayData. Other actions are ignored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.pridador.imovementwatch.GMenuActivity;

public class BleDataReceiver extends BroadcastReceiver {

    public final GMenuActivity activity;

    public BleDataReceiver(GMenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
        {
            // Either extra is null when the sender did not include it.
            final String uuid = intent.getStringExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC");
            final byte[] mData = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

            GMenuActivity.relayData(activity, uuid, mData);
        }
    }

}
