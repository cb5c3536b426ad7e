/*
 * Broadcast receiver that hands every received intent to the DeviceActivity's SpotaManager.
 * Broadcast steps therefore drive the same processStep path that sendStep uses.
 */
package app.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.pridador.imovementwatch.suota.DeviceActivity;

public class DeviceEventReceiver extends BroadcastReceiver {
    public final DeviceActivity activity;
    
    public DeviceEventReceiver(DeviceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.updater.processStep(intent);
    }
}
