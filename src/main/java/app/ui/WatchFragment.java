/*
 * Keeps the watch screen in step with the saved watch and the Bluetooth service, using
 * SettingsStore keys as the shared record of which watch is chosen. onResume registers
 * connectionReceiver and redraws through showDevice, and onPause unregisters it, so the two calls
 * stay paired. The two scan screens are started with request code 1, and onActivityResult saves
 * the returned watch, redraws and starts a connection. Clearing either writes to the watch first
 * and sets clearingConnect, or runs forgetWatchTask at once when no write is possible.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.Charset;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.DeviceScanActivity;
import tw.com.pridador.imovementwatch.DeviceScanRadarActivity;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.WarrantyActivity;

/**
 * Watch settings screen (PreferencesActivity, ref_key "watch"): the saved watch with its
 * connection state, name and firmware, a new connection through DeviceScanActivity or
 * DeviceScanRadarActivity, clearing the saved watch, the warranty, and the beep settings.
 */
public class WatchFragment extends PreferenceFragment implements View.OnClickListener
{
  public ImageView statusImage;
  public TextView deviceNameView;
  public TextView firmwareVersionView;
  public TextView newConnectView;
  public TextView radarConnectView;
  public TextView warrantyView;
  public View deviceSettingView;
  public View clearConnectView;
  public CompoundButton beepSwitch;

  /**
   * Set in onActivityResult as an indeterminate progress dialog that the user can cancel.
   */
  public Dialog connectDialog;
  /** Set while the clear command to the watch is pending; WatchConnectionReceiver clears it. */
  public boolean clearingConnect = false;
  /**
   * Run directly by onClick when the clear command cannot be written to the watch.
   */
  public Runnable forgetWatchTask = new ForgetWatchTask(this);
  public int blueColor;
  /**
   * Swapped with blueColor by showDevice to mark which of the connect and warranty entries is
   * active.
   */
  public ColorStateList defaultTextColors;

  public BroadcastReceiver connectionReceiver = new WatchConnectionReceiver(this);

  /**
   * The fragment argument is ignored; the result is always the cast MyApplication.instance.
   */
  public static MyApplication getApplication(WatchFragment fragment)
  {
    return (MyApplication) MyApplication.instance;
  }

  /**
   * Returns "" when no name is saved.
   */
  public static String getSavedDeviceName(WatchFragment fragment)
  {
    return SettingsStore.getString("ref_key_device_name", "");
  }

  public static void updateDeviceName(WatchFragment fragment, byte[] data)
  {
    // Bytes are decoded as UTF-8; null data leaves the shown text unchanged.
    if (data != null)
      fragment.deviceNameView.setText(new String(data, Charset.forName("UTF8")));
  }

  public static void updateFirmwareVersion(WatchFragment fragment, byte[] data)
  {
    if (data != null)
      fragment.firmwareVersionView.setText(new String(data, Charset.forName("UTF8")));
  }

  /**
   * Stores the picked watch; null, null forgets it.
   */
  public static void saveDevice(WatchFragment fragment, String name, String address)
  {
    // showDevice decides "saved" from the address key alone, so a stored name without an address
    // still counts as no watch.
    SettingsStore.putString("ref_key_device_name", name);
    SettingsStore.putString("ref_key_device_address", address);
  }

  public static void clearBatteryLevel(WatchFragment fragment)
  {
    // The level is reset to 0 rather than removed.
    SettingsStore.putInt("ref_key_battery_level", 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.watch_preference);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fragment_watch, container, false);
    statusImage = (ImageView) rootView.findViewById(R.id.watch_status_image);
    deviceNameView = (TextView) rootView.findViewById(R.id.watch_device_name);
    firmwareVersionView = (TextView) rootView.findViewById(R.id.watch_firmware_version);
    deviceSettingView = rootView.findViewById(R.id.watch_device_setting);
    newConnectView = (TextView) rootView.findViewById(R.id.watch_new_connect);
    radarConnectView = (TextView) rootView.findViewById(R.id.watch_radar_connect);
    clearConnectView = rootView.findViewById(R.id.watch_clear_connect);
    warrantyView = (TextView) rootView.findViewById(R.id.watch_warranty);
    beepSwitch = (CompoundButton) rootView.findViewById(R.id.watch_beep);

    blueColor = getResources().getColor(R.color.watch_blue_b);
    // Read before showDevice recolors anything, so it keeps the layout's own colors for later
    // restores.
    defaultTextColors = deviceNameView.getTextColors();

    newConnectView.setOnClickListener(this);
    radarConnectView.setOnClickListener(this);
    clearConnectView.setOnClickListener(this);
    warrantyView.setOnClickListener(this);
    // The saved state is applied before the listener is attached, so this initial setChecked does
    // not reach BeepCheckListener.
    beepSwitch.setChecked(SettingsStore.getBoolean("ref_key_beep", false));
    beepSwitch.setOnCheckedChangeListener(new BeepCheckListener(this));
    return rootView;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
    filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
    filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
    filter.addAction("com.example.bluetooth.le.ACTION_DATA_WRITE_DONE");
    // Broadcasts sent while paused are missed, which is why showDevice redraws from stored
    // settings on every resume.
    getActivity().registerReceiver(connectionReceiver, filter);
    showDevice();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    getActivity().unregisterReceiver(connectionReceiver);
  }

  /**
   * Shows the saved watch, or the no-watch state when none is saved.
   */
  public void showDevice()
  {
    boolean saved = SettingsStore.getString("ref_key_device_address", null) != null;
    BluetoothLeService service = getApplication(this).bluetoothService;
    // The open icon is shown only when a service exists and its connectionState is exactly 2.
    boolean connected = service != null && service.connectionState == 2;
    deviceSettingView.setVisibility(View.VISIBLE);
    // With a saved watch, both connect entries are disabled and in default color, clear is shown,
    // and warranty is enabled in blue; with none, each of these is reversed.
    newConnectView.setEnabled(!saved);
    radarConnectView.setEnabled(!saved);
    newConnectView.setTextColor(saved ? defaultTextColors : ColorStateList.valueOf(blueColor));
    clearConnectView.setVisibility(saved ? View.VISIBLE : View.GONE);
    warrantyView.setEnabled(saved);
    warrantyView.setTextColor(saved ? ColorStateList.valueOf(blueColor) : defaultTextColors);
    statusImage.setImageResource(connected ? R.drawable.icon_watch_open : R.drawable.icon_watch_close);
    deviceNameView.setText(saved ? getSavedDeviceName(this) : "");
    firmwareVersionView.setText(saved ? SettingsStore.getString("ref_key_device_firmware_version", "") : "");
  }

  @Override
  public void onClick(View v)
  {
    if (v == newConnectView) {
      // Both scan screens share request code 1, the only code onActivityResult accepts.
      startActivityForResult(new Intent(getActivity(), DeviceScanActivity.class), 1);
    } else if (v == radarConnectView) {
      // The radar returns the same extras as the list scan.
      startActivityForResult(new Intent(getActivity(), DeviceScanRadarActivity.class), 1);
    } else if (v == warrantyView) {
      startActivity(new Intent(getActivity(), WarrantyActivity.class));
    } else if (v == clearConnectView) {
      BluetoothLeService service = getApplication(this).bluetoothService;
      // Each lookup is null-guarded, so a missing service or characteristic falls through to the
      // local forget.
      BluetoothGattService gattService = service == null ? null : service.findService(GattUuids.gestureService);
      BluetoothGattCharacteristic clearChar = gattService == null ? null : gattService.getCharacteristic(GattUuids.clearConnectCharacteristic);
      if (service != null && service.connectionState == 2 && clearChar != null) {
        // The watch is told first; the saved watch is forgotten once the write is done.
        clearingConnect = true;
        // A single byte 1 is queued through the service instead of being written at once.
        clearChar.setValue(new byte[]{1});
        service.enqueueWrite(clearChar);
      } else {
        forgetWatchTask.run();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A cancel, any other request code or missing data leaves the saved watch untouched.
    if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
      return;
    }
    String name = data.getStringExtra(DeviceScanActivity.EXTRA_DEVICE_NAME);
    String address = data.getStringExtra(DeviceScanActivity.EXTRA_DEVICE_ADDRESS);
    // Saved before showDevice so the screen shows the new watch even when no service is available.
    saveDevice(this, name, address);
    showDevice();
    BluetoothLeService service = getApplication(this).bluetoothService;
    // Without a service the watch is still saved, but no connection is attempted and no dialog
    // appears.
    if (service != null) {
      BluetoothLeService.setConnectEnabled(service, true);
      service.connectTo(address, false);
      // Shown only after connectTo has been called for the saved address.
      connectDialog = ProgressDialog.show(getActivity(), null, getString(R.string.desc_connecting), true, true);
    }
  }
}
