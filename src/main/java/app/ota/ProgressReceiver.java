/*
 * Moves DeviceActivity's progress bar to the value carried by a progress broadcast.
 */
package app.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.pridador.imovementwatch.suota.DeviceActivity;

public class ProgressReceiver extends BroadcastReceiver {
    public final DeviceActivity activity;
    
    public ProgressReceiver(DeviceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the extra under the exact key "progess"; a missing extra sets the bar to 0.
        int progress = intent.getIntExtra("progess", 0);
        this.activity.progressBar.setProgress(progress);
    }
}
