/*
 * Forgets the paired watch and returns WatchFragment's views to the unpaired state. It clears the
 * stored device first. If a Bluetooth service exists, it then disconnects, closes GATT when
 * connectionState is 2, disables connecting and unpairs the previous address. Because run finishes
 * by changing views, it has to execute on the main thread.
 */
package app.ui;

import android.view.View;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.R;

public class ForgetWatchTask implements Runnable
{
  public final WatchFragment watchConnectFragment;
  
  public ForgetWatchTask(WatchFragment watchConnectFragment)
  {
    this.watchConnectFragment = watchConnectFragment;
  }
  
  @Override
  public void run() {
    // The address is read first, so unpairDevice gets the value stored before saveDevice runs.
    String address = SettingsStore.getString("ref_key_device_address", null);
    WatchFragment.saveDevice(this.watchConnectFragment, null, null);
    if (WatchFragment.getApplication(this.watchConnectFragment).bluetoothService != null) {
      // Any exception from the service calls is printed and swallowed, so the battery and view
      // reset below still runs.
      try{
        WatchFragment.getApplication(this.watchConnectFragment).bluetoothService.disconnect2();
        if (WatchFragment.getApplication(this.watchConnectFragment).bluetoothService.connectionState == 2)
          WatchFragment.getApplication(this.watchConnectFragment).bluetoothService.closeGatt();
        BluetoothLeService.setConnectEnabled(WatchFragment.getApplication(this.watchConnectFragment).bluetoothService, false);
        WatchFragment.getApplication(this.watchConnectFragment).bluetoothService.unpairDevice(address);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    WatchFragment.clearBatteryLevel(this.watchConnectFragment);
    // The device settings and new-connect entries are enabled, while clear-connect and warranty
    // are hidden or disabled, to match having no watch.
    this.watchConnectFragment.deviceSettingView.setVisibility(View.VISIBLE);
    this.watchConnectFragment.newConnectView.setEnabled(true);
    this.watchConnectFragment.newConnectView.setTextColor(this.watchConnectFragment.blueColor);
    this.watchConnectFragment.clearConnectView.setVisibility(View.GONE);
    this.watchConnectFragment.warrantyView.setEnabled(false);
    this.watchConnectFragment.warrantyView.setTextColor(this.watchConnectFragment.defaultTextColors);
    this.watchConnectFragment.statusImage.setImageResource(R.drawable.icon_watch_close);
    this.watchConnectFragment.deviceNameView.setText("");
    this.watchConnectFragment.firmwareVersionView.setText("");
  }
}
