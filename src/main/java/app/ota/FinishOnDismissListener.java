/*
 * Closes the update activity whenever the error dialog from SpotaManager.showError is dismissed,
 * however that happens.
 */
package app.ota;

import android.content.DialogInterface;

public class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final SpotaManager manager;
    
    public FinishOnDismissListener(SpotaManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.manager.activity.finish();
    }
}
