/*
 * Mirrors Bluetooth LE service broadcasts onto WatchFragment's views by matching the intent action
 * string. A connect or disconnect sets the status icon and name views and closes the connect
 * dialog; a disconnect while that dialog is showing also shows a connect-failed toast. Data events
 * send one characteristic's bytes to updateFirmwareVersion and another's to updateDeviceName. A
 * write-done on one characteristic, while clearingConnect is set, schedules the fragment's
 * forgetWatchTask.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import tw.com.pridador.imovementwatch.R;

public class WatchConnectionReceiver extends BroadcastReceiver
{
  public final WatchFragment watchConnectFragment;
  
  public WatchConnectionReceiver(WatchFragment watchConnectFragment)
  {
    this.watchConnectFragment = watchConnectFragment;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action;
    // Actions are compared as exact strings, and an action that matches no branch has no effect.
    if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action = intent.getAction()))
    {
      this.watchConnectFragment.statusImage.setImageResource(R.drawable.icon_watch_open);
      this.watchConnectFragment.deviceNameView.setText(WatchFragment.getSavedDeviceName(this.watchConnectFragment));
      if (this.watchConnectFragment.connectDialog != null) {
        this.watchConnectFragment.connectDialog.dismiss();
      }
    } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action))
    {
      this.watchConnectFragment.statusImage.setImageResource(R.drawable.icon_watch_close);
      this.watchConnectFragment.deviceNameView.setText("");
      this.watchConnectFragment.firmwareVersionView.setText("");
      // A toast appears only if the dialog was still showing. A disconnect with no visible dialog
      // just clears the views.
      if ((this.watchConnectFragment.connectDialog != null) && (this.watchConnectFragment.connectDialog.isShowing()))
      {
        this.watchConnectFragment.connectDialog.dismiss();
        
        String message = WatchFragment.getSavedDeviceName(this.watchConnectFragment);
        // The saved device name fills the first format argument of watch_message_connect_failed.
        message = 
        
          String.format(this.watchConnectFragment.getResources().getString(R.string.watch_message_connect_failed), new Object[] { message });
        
        Toast.makeText(this.watchConnectFragment.getActivity(), message, Toast.LENGTH_SHORT).show();
      }
    }
    else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
    {

    }
    else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
    {
      // The characteristic UUID and its bytes come from extras that use the same prefix as the
      // actions.
      String uuid = intent.getStringExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC");
      if ("00002a26-0000-1000-8000-00805f9b34fb".equals(uuid))
      {
        WatchFragment.updateFirmwareVersion(this.watchConnectFragment, intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
      }
      // The two UUID tests run independently, and a given UUID can match at most one of them.
      if ("00002a00-0000-1000-8000-00805f9b34fb".equals(uuid))
      {
        WatchFragment.updateDeviceName(this.watchConnectFragment, intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
      }
    }
    else
    if (("com.example.bluetooth.le.ACTION_DATA_WRITE_DONE".equals(action)) && ("0000ffa8-0000-1000-8000-00805f9b34fb".equals(intent.getStringExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC"))))
    {
      // The flag is cleared before posting, so a repeated write-done does not schedule it a second
      // time.
      if (this.watchConnectFragment.clearingConnect)
      {
        this.watchConnectFragment.clearingConnect = false;
        // new Handler() binds to the looper of the thread running onReceive. The watch is
        // forgotten 1.9 s later.
        new Handler().postDelayed(this.watchConnectFragment.forgetWatchTask, 1900L);
      }
    }
  }
}
