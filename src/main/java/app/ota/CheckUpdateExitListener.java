/*
 * Dialog button handler that only closes the check-update screen, whichever button was pressed.
 */
package app.ota;

import android.content.DialogInterface;

import tw.com.pridador.imovementwatch.suota.CheckUpdateActivity;

public class CheckUpdateExitListener implements DialogInterface.OnClickListener {
    public final CheckUpdateActivity activity;
    
    public CheckUpdateExitListener(CheckUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does the same as CheckUpdateCancelListener; no state is saved.
        this.activity.finish();
    }
}
