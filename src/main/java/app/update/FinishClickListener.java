/*
 * Dialog button handler that only closes the update activity, whatever button index it receives,
 * and starts no download.
 */
package app.update;

import android.content.DialogInterface;

import tw.com.pridador.imovementwatch.autoUpdate.UpdateActivity;

public class FinishClickListener implements DialogInterface.OnClickListener {
    public final UpdateActivity activity;

    public FinishClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
