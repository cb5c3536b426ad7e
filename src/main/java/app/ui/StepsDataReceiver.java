/*
 * Relays every data-available Bluetooth broadcast, whatever its characteristic, to
 * StepsFragment.processData with the characteristic UUID and payload bytes; the check on the
 * characteristic and the null-payload check both happen in processData.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StepsDataReceiver extends BroadcastReceiver {
    public final StepsFragment stepsFragment;

    public StepsDataReceiver(StepsFragment stepsFragment) {
        this.stepsFragment = stepsFragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            final String characteristicUuid = intent.getStringExtra(
                    "com.example.bluetooth.le.EXTRA_CHARACTERISTIC");
            final byte[] data = intent.getByteArrayExtra(
                    "com.example.bluetooth.le.EXTRA_DATA");

            stepsFragment.processData(characteristicUuid, data);
        }
    }
}
