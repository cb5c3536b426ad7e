/*
 * Connects a finished firmware download to the update that uses it. onCreate asks the user to
 * confirm, and the cancel listener receives the "download_id" extra. The static
 * startFirmwareUpdate decrypts the downloaded file whose id is stored in settings, then looks for
 * "<version>.img" in the app's ".Tickwear" directory. If the image is there, it starts
 * DeviceActivity on it; if not, it queues a one-byte write to the watch's command characteristic.
 * Both paths read state from the MyApplication singleton and its bluetoothService, which must be
 * set up before any call.
 */
package tw.com.pridador.imovementwatch.suota;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.ui.GattUuids;
import app.data.SettingsStore;
import app.ota.CancelDownloadListener;
import app.ota.ConfirmUpdateListener;
import app.ota.OtaFiles;

import java.io.File;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class ConfirmUpdateActivity extends AppCompatActivity {
    public MyApplication app;

    /**
     * Uses only the application context, so it can run without an instance of this activity. When
     * bluetoothService is null, only the decrypt step takes effect.
     */
    static public void startFirmwareUpdate() {
        Context ctx = MyApplication.instance;
        MyApplication app = (MyApplication)ctx;


        String latestVersion;
        // Reads the download id under the key that GetFWInfoIntentService and DeviceActivity also
        // use to cancel downloads; 0 is returned when no id is stored.
        long id = SettingsStore.getLong("ref_key_ota_download_id", 0);
        File encryptFile = OtaFiles.getDownloadedFile(id);
        if(encryptFile != null) {
            // Decryption errors are only printed. The method still goes on to look for the .img
            // file, so an image already on storage is used either way.
            try {
                if(encryptFile.exists()) {
                    OtaFiles.decryptFile(encryptFile);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // The version name is stored by the background fetch before its download is queued; the
        // image file is expected to be named after it.
        latestVersion = SettingsStore.getString("ref_key_ota_new_fw_version", null);
        Log.d("OTA", "latest_version:"+ latestVersion);


        String filePath = AppUtils.getAppDir(ctx, ".Tickwear").getAbsolutePath();
        File file = new File(filePath, latestVersion + ".img");

        if(app.bluetoothService != null) {
            if(file.exists()) {
                Log.d("OTA", "file exist:" + latestVersion);

                BluetoothDevice device = app.bluetoothService.getConnectedDevice();

                // The activity is started from the application context rather than from an
                // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                Intent intent = new Intent(ctx, DeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // DeviceActivity.onCreate reads these two extras: "device" becomes the updater's
                // target, and "filename" is passed to FirmwareImage.open.
                intent.putExtra("device", device);
                intent.putExtra("filename", latestVersion + ".img");

                ctx.startActivity(intent);
            }
            else {
                // image not on storage yet: tell the watch over GATT
                MyApplication app2 = (MyApplication) MyApplication.instance;
                BluetoothLeService bleService = app2.bluetoothService;
                if (bleService != null) {
                    BluetoothGattService service = bleService.findService(GattUuids.WATCH_SERVICE);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic;
                        characteristic = service.getCharacteristic(GattUuids.COMMAND_CHARACTERISTIC);

                        if (characteristic != null) {
                            // The single command byte is set on the characteristic and then queued
                            // through the service rather than written to the GATT directly. After
                            // that, the service's waiting-for-user flag is cleared.
                            byte[] value = new byte[1];
                            value[0] = (byte) (0x0A);
                            characteristic.setValue(value);

                            bleService.enqueueWrite(characteristic);
                            bleService.setWaitingForUser(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // use custom layout "actionbar"
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionbar.setCustomView(R.layout.actionbar);
            actionbar.setDisplayHomeAsUpEnabled(true);

            View ab = actionbar.getCustomView();
            TextView title = ab.findViewById(R.id.action_bar_title);
            title.setText(R.string.app_name);
        }


        this.app = (MyApplication)MyApplication.instance;
        // getLong returns 0 when the extra is missing, but the extras bundle itself must be
        // present.
        long id = this.getIntent().getExtras().getLong("download_id");

        // A non-cancelable dialog: the user must choose between ConfirmUpdateListener and
        // CancelDownloadListener, and the latter is given the download id so it can act on that
        // download.
        new AlertDialog.Builder(this)
            .setMessage(getString(R.string.ota_download_done_upgrade))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new ConfirmUpdateListener(this))
            .setNegativeButton(android.R.string.cancel, new CancelDownloadListener(this, id))
            .show();
    }
}
