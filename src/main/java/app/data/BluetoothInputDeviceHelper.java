/*
 * Finds the Bluetooth HID host profile id by reflection, asks the default adapter for that
 * profile's proxy, and answers whether a given MAC address is among its connected devices. The
 * proxy arrives later through BluetoothServiceListener, which stores it in inputDeviceProxy; until
 * then isDeviceConnected reports false. The callback must be an HidConnector, since both classes
 * cast it to that type for logging and connecting.
 */
package app.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import app.ui.HidConnector;

@SuppressLint("NewApi")
public class BluetoothInputDeviceHelper {

    public interface StatusCallback {
    }

    public BluetoothProfile.ServiceListener proxyListener = new BluetoothServiceListener(this);
    public StatusCallback callback;
    public int profileId;
    public BluetoothDevice device;
    public BluetoothProfile inputDeviceProxy;

    public BluetoothInputDeviceHelper(Context context, StatusCallback callback) {
        this.callback = callback;
        Field[] fields = BluetoothProfile.class.getFields();
        // Stays -1 when no matching field exists, and -1 is then passed to getProfileProxy.
        int tmpProfileId = -1;

        // look up the hidden INPUT_DEVICE profile constant (HID_HOST from API 28) by reflection
        for (Field f : fields) {
            final int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && Modifier.isPublic(mod) && Modifier.isFinal(mod)) {
                try {
                    String fieldName = f.getName();
                    if ("INPUT_DEVICE".equals(fieldName) || "HID_HOST".equals(fieldName)) {
                        tmpProfileId = f.getInt(null);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }

        profileId = tmpProfileId;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Asynchronous: the proxy is delivered to proxyListener, not returned here.
        adapter.getProfileProxy(context, proxyListener, profileId);
    }

    public boolean isDeviceConnected(String hidMac) {
        if(hidMac == null) {
            return false;
        }

        if (inputDeviceProxy != null) {
            try {
                List<BluetoothDevice> devices = inputDeviceProxy.getConnectedDevices();
                for (BluetoothDevice connectedDevice : devices) {
                    // Exact string match, so hidMac must use the same letter case as getAddress.
                    if (hidMac.equals(connectedDevice.getAddress())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the device list yields false.
                e.printStackTrace();
            }
        }else{
            ((HidConnector)callback).logMessage( "BluetoothInputDevice proxy not connected yet");
        }
        return false;
    }
}
