/*
 * Dialog button handler that only closes the check-update screen, whichever button was pressed.
 */
package app.ota;

import android.content.DialogInterface;

import tw.com.pridador.imovementwatch.suota.CheckUpdateActivity;

public class CheckUpdateCancelListener implements DialogInterface.OnClickListener {
    public final CheckUpdateActivity activity;
    
    public CheckUpdateCancelListener(CheckUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does the same as CheckUpdateExitListener; no state is saved.
        this.activity.finish();
    }
}
