/*
 * Runnable that shows a short toast saying the device is not connected, built from the activity's
 * application context rather than from the activity.
 */
package app.ui;

import android.widget.Toast;

import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.VirtualScreenActivity;

public class DeviceNotConnectedToast implements Runnable {
    public final VirtualScreenActivity activity;

    public DeviceNotConnectedToast(VirtualScreenActivity virtualScreenActivity) {
        activity = virtualScreenActivity;
    }

    @Override
    public void run() {
        Toast.makeText(
                activity.getApplicationContext(),
                R.string.device_not_connected,
                Toast.LENGTH_SHORT
        ).show();
    }
}
