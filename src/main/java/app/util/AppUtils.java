package app.util;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.data.DatabaseHelper;
import app.data.SettingsStore;
import app.ui.GattUuids;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

/**
 * Static helpers shared across the app: stored watch and profile settings, files, permissions,
 * the notification contact lookup, dialing and the watch mode write.
 */
public class AppUtils {

    /**
     * The folder under the public Pictures directory that CameraActivity4.findLatestPhotoUri
     * searches for ("_data like '%Pridador_Camera%'").
     */
    private static final String pictureFolder = "Pridador_Camera";

    /**
     * A new, empty file named prefix_date_time_NNN.suffix in the pictures folder, created along
     * with the folder. Throws IOException when external storage cannot be written.
     */
    public static File createFile(String prefix, String suffix) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), pictureFolder);
        dir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile(prefix + "_" + timeStamp + "_", suffix, dir);
    }

    /**
     * Asks the media scanner to add the file, so galleries and the MediaStore query see it.
     */
    public static void scanFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * The app's own folder of that name on external storage, the same folder that
     * DownloadManager.Request.setDestinationInExternalFilesDir writes to. Null when external
     * storage is not available.
     */
    public static File getAppDir(Context context, String dirName) {
        return context.getExternalFilesDir(dirName);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The category (0 = call, 1 = SMS) of the notification contact with this name in that
     * category's list, or 9 when the name is not listed there.
     */
    public static int getCategoryByName(Context context, String name, int category) {
        Cursor cursor = DatabaseHelper.getDatabase(context).rawQuery(
                "SELECT contact_category FROM notification_contacts WHERE contact_name = ? AND contact_category = ?",
                new String[]{name, String.valueOf(category)});
        int result = 9;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Same as getCategoryByName for a phone number: the number is looked up in the phone's
     * contacts, and each matching contact is looked up by its id (the contact_id column). 9 when
     * contacts cannot be read or none of them is listed.
     */
    public static int getCategoryByNumber(Context context, String number, int category) {
        if (!hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return 9;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor contacts = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (contacts == null) {
            return 9;
        }
        int result = 9;
        while (result == 9 && contacts.moveToNext()) {
            Cursor cursor = DatabaseHelper.getDatabase(context).rawQuery(
                    "SELECT contact_category FROM notification_contacts WHERE contact_id = ? AND contact_category = ?",
                    new String[]{contacts.getString(0), String.valueOf(category)});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        contacts.close();
        return result;
    }

    /**
     * Places the call. appDialedCall tells PhoneCallReceiver that the next OFFHOOK is this call,
     * so it can turn the speaker on (ref_key_dial_speaker_on). Nothing happens without the
     * CALL_PHONE permission.
     */
    public static void dialNumber(Context context, String number) {
        if (!hasPermission(context, Manifest.permission.CALL_PHONE)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((MyApplication) MyApplication.instance).appDialedCall = true;
        context.startActivity(intent);
    }

    /**
     * Writes the one-byte watch state to the gesture service, as CameraActivity4.writeBleCommand
     * does: 2 puts the watch in camera mode, 0 back to normal. With notify set, the watch events
     * characteristic is subscribed as well. Nothing is written unless the watch is connected.
     */
    public static void updateState(int state, boolean notify) {
        BluetoothLeService service = ((MyApplication) MyApplication.instance).bluetoothService;
        if (service != null && service.connectionState == BluetoothProfile.STATE_CONNECTED) {
            BluetoothGattService s = service.findService(GattUuids.gestureService);
            if (s != null) {
                BluetoothGattCharacteristic c = s.getCharacteristic(GattUuids.gestureEnableCharacteristic);
                c.setValue(new byte[]{(byte) state});
                service.enqueueWrite(c);
                if (notify) {
                    service.enqueueNotify(s.getCharacteristic(GattUuids.gestureEventCharacteristic), true);
                }
            }
        }
    }

    public static boolean isWatchConnected() {
        BluetoothLeService service = ((MyApplication) MyApplication.instance).bluetoothService;
        return service != null && service.connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * "Imperial" or "Metric", from the steps settings.
     */
    public static String getUnitSystem() {
        return SettingsStore.getString("ref_key_unit", "Metric");
    }

    /**
     * Height in cm from the steps settings, stored as text; 0 when unset or not a number.
     */
    public static int getHeight() {
        return parseInt(SettingsStore.getString("ref_key_height", "0"));
    }

    /**
     * Weight in kg from the steps settings, stored as text; 0 when unset or not a number.
     */
    public static int getWeight() {
        return parseInt(SettingsStore.getString("ref_key_weight", "0"));
    }

    public static String getGender() {
        return SettingsStore.getString("ref_key_gender", null);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /**
     * The watch's firmware version as read from it (for example "T2.13" or "G25..."); its first
     * letters tell the model. Null before a watch has been read.
     */
    public static String getModelCode() {
        return SettingsStore.getString("ref_key_device_firmware_version", null);
    }

    /**
     * The watch can act as a Bluetooth HID shutter for the phone's own camera app: the G25
     * models (BleGattCallback bonds those and BondStateReceiver connects them as an input device).
     */
    public static boolean hasLongTermCamera() {
        String modelCode = getModelCode();
        return modelCode != null && modelCode.startsWith("G25");
    }

    /**
     * From Android 10 an app in the background may not open the camera screen, so there the
     * watch drives the phone's own camera app instead (the "non-background OS" of
     * CameraSettingsFragment), kept in camera mode through the accessibility service.
     */
    public static boolean isLongTermCameraAllowed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Watches with the new characteristics count steps all day by themselves (hourly history),
     * so the pedometer is not started and stopped from the phone.
     */
    public static boolean isBackgroundStepsActive() {
        return isNewProtocol();
    }

    /**
     * Set by BleGattCallback on service discovery: the watch has the combined new feature
     * characteristic instead of the legacy one.
     */
    public static boolean isNewProtocol() {
        return SettingsStore.getBoolean("ref_key_new_characteristic", false);
    }

    /**
     * After the intermediate T2.13 image (bank 1, "ota_done_half") the watch runs from bank 1, so
     * the next image goes to bank 2; otherwise DeviceActivity uses bank 0.
     */
    public static boolean useSecondBank() {
        String modelCode = getModelCode();
        return modelCode != null && modelCode.contains("T2.13");
    }

    public static String getDeviceAddress() {
        return SettingsStore.getString("ref_key_device_address", null);
    }

    /**
     * The key under which the firmware list (GetFWInfoIntentService, readme-watch.json) gives
     * this watch's latest version: its Bluetooth address, as AlarmReceiver passes for the same
     * lookup.
     */
    public static String getFirmwareInfoUrl() {
        return getDeviceAddress();
    }

    /**
     * EXACTLY gives the spec size, AT_MOST the smaller of the two, UNSPECIFIED the desired size.
     */
    public static int resolveMeasuredSize(int measureSpec, int desiredSize) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            return Math.min(desiredSize, size);
        }
        return desiredSize;
    }
}
