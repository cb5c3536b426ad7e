/*
 * Receives the profile proxy requested by BluetoothInputDeviceHelper, stores it on the owner and
 * tells its HidConnector callback to connect.
 */
package app.data;

import android.bluetooth.BluetoothProfile;

import app.ui.HidConnector;

public class BluetoothServiceListener implements BluetoothProfile.ServiceListener {

    public final BluetoothInputDeviceHelper owner;

    public BluetoothServiceListener(BluetoothInputDeviceHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceDisconnected(int profile) {}

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        try {
            if (profile != owner.profileId) {
                return;
            }

            // Stored before connectProfile, so isDeviceConnected called from there already sees
            // the proxy.
            owner.inputDeviceProxy = proxy;
            ((HidConnector)owner.callback).connectProfile();
        } catch (Exception e) {
            ((HidConnector)owner.callback).logMessage("get BluetoothInputDevice proxy failed");
            e.printStackTrace();
        }
    }
}
