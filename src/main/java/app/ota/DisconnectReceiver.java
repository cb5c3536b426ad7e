/*
 * Reacts to the GATT-disconnected broadcast during an update by telling the user and, in most
 * cases, closing DeviceActivity.
 */
package app.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tw.com.pridador.imovementwatch.suota.DeviceActivity;

public class DisconnectReceiver extends BroadcastReceiver {
    public final DeviceActivity activity;
    
    public DisconnectReceiver(DeviceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
            Toast.makeText(this.activity, this.activity.updater.device.getName() + " disconnected.", Toast.LENGTH_LONG).show(); // Show toast
            SpotaManager manager = this.activity.updater;
            // After showError sets aborted, its dialog finishes the activity on button press or
            // dismiss. The screen is therefore left open here unless the user chose to exit.
            if (manager.userExit || !manager.aborted) {
                this.activity.finish(); // Finish Device Activity
            }
        }
    }
}
