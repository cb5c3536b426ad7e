/*
 * Closes the update activity when the error dialog built by SpotaManager.showError is confirmed.
 */
package app.ota;

import android.content.DialogInterface;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final SpotaManager manager;
    
    public FinishOnClickListener(SpotaManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.manager.activity.finish();
    }
}
