/*
 * Sends BLE service broadcasts to the owning VirtualScreenActivity. A connect broadcast is only
 * logged, a disconnect closes the activity, and a data broadcast passes the characteristic name
 * and payload to dispatchData.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tw.com.pridador.imovementwatch.VirtualScreenActivity;

/**
 * Broadcast receiver for updates from the BLE services.
 */
public class VirtualScreenReceiver extends BroadcastReceiver
{
  public final VirtualScreenActivity activity;
  
  public VirtualScreenReceiver(VirtualScreenActivity owning_activity)
  {
    activity = owning_activity;
  }
    
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // The action may be null. Calling equals on the constant strings then matches nothing instead
    // of throwing.
    final String action = intent.getAction();
    if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
    {
      Log.d(VirtualScreenActivity.TAG, "ACTION_GATT_CONNECTED");
    }
    else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action))
    {
      Log.d(VirtualScreenActivity.TAG, "ACTION_GATT_DISCONNECTED");
      // if BLE was disconnected, kill this activity
      activity.finish();
    }
    else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
    {
      // The extras are passed on as they come, so dispatchData receives null when a broadcast
      // lacks either one.
      VirtualScreenActivity.dispatchData(activity,
              intent.getStringExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC"),
              intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
    }
  }
}
