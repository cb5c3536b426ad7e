/*
 * Dialog button handler that opens the system Bluetooth settings screen from HomeFragment; any
 * failure to start it, such as no matching activity, is printed and swallowed, so the tap cannot
 * crash the app.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class BluetoothSettingsListener implements DialogInterface.OnClickListener {
    public final HomeFragment owner;

    public BluetoothSettingsListener(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            owner.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
