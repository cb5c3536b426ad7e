/*
 * Handles the confirm-update dialog button by taking one of two paths. When the watch reports it
 * is connected, it clears the Bluetooth write queue, queues a one-byte command to the OTA control
 * characteristic and marks the service as waiting for the user. Otherwise it extracts the
 * downloaded firmware archive into the firmware folder. If the image named after the stored
 * version then exists, it starts DeviceActivity with the connected device and that file name. The
 * screen is finished on every path.
 */
package app.ota;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import app.util.AppUtils;

import app.ui.GattUuids;
import app.data.SettingsStore;

import java.io.File;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.suota.ConfirmUpdateActivity;
import tw.com.pridador.imovementwatch.suota.DeviceActivity;

public class ConfirmUpdateListener implements DialogInterface.OnClickListener {
    public final ConfirmUpdateActivity activity;

    public ConfirmUpdateListener(ConfirmUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a Bluetooth service neither path runs and the dialog only closes.
        if (this.activity.app.bluetoothService != null) {
            if (AppUtils.isWatchConnected()) {
                MyApplication application = (MyApplication) MyApplication.instance;
                if (application.bluetoothService != null) {
                    application.bluetoothService.clearQueue();
                    BluetoothGattService service = application.bluetoothService.findService(GattUuids.OTA_SERVICE_UUID);
                    // If the OTA service or its control characteristic is not found, nothing is
                    // written and the screen still closes.
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.OTA_CONTROL_UUID);
                        if (characteristic != null) {
                            characteristic.setValue(new byte[]{9});
                            application.bluetoothService.enqueueWrite(characteristic);
                            application.bluetoothService.setWaitingForUser(true);
                        }
                    }
                }
                this.activity.finish();
            }
            else {
                // Install firmware file
                Application context = MyApplication.instance;
                // The id was saved by OtaFiles.enqueueDownload, and 0 is used when none is stored;
                // getDownloadedFile returns null unless that download finished successfully.
                File file = OtaFiles.getDownloadedFile(SettingsStore.getLong("ref_key_ota_download_id", 0));
                if (file != null) {
                    try {
                        if (file.exists()) { // Decompress firmware file
                            OtaFiles.decryptFile(file);
                        }
                    } catch (Exception exception) {
                        // A failed extraction is only logged; the image check below then decides
                        // whether the update starts.
                        exception.printStackTrace();
                    }
                }
                String fwName = SettingsStore.getString("ref_key_ota_new_fw_version", null);
                Log.d("OTA", "latest_version:" + fwName);
                String storage_path = AppUtils.getAppDir(context, ".Tickwear").getAbsolutePath();
                // The image name comes from the stored version: for a stored version "V2" the file
                // looked for is "V2.img" in the firmware folder.
                File fwFile = new File(storage_path, fwName + ".img");
                // If the image is missing nothing is launched, and the screen closes below.
                if (this.activity.app.bluetoothService != null && fwFile.exists()) {
                    Log.d("OTA", "file exist:" + fwName);
                    BluetoothDevice device = this.activity.app.bluetoothService.getConnectedDevice();
                    Intent suotaIntent = new Intent(context, DeviceActivity.class);
                    // DeviceActivity gets a bare file name; FirmwareImage.open resolves names
                    // against this same firmware folder.
                    suotaIntent.putExtra("device", device);
                    suotaIntent.putExtra("filename", fwName + ".img");
                    this.activity.startActivity(suotaIntent);
                }
            }
        }
        this.activity.finish();
    }
}
