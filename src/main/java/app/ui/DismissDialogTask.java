/*
 * Runnable that closes the given dialog first and then releases the keyguard and finishes the
 * quick dial confirm activity.
 */
package app.ui;

import android.app.AlertDialog;

import tw.com.pridador.imovementwatch.QuickDialConfirmActivity;

public class DismissDialogTask implements Runnable {
    public final QuickDialConfirmActivity activity;
    public final AlertDialog dialog;

    public DismissDialogTask(QuickDialConfirmActivity quickDialConfirmActivity, AlertDialog alertDialog) {
        this.activity = quickDialConfirmActivity;
        this.dialog = alertDialog;
    }

    @Override
    public void run() {
        this.dialog.dismiss();
        QuickDialConfirmActivity.releaseKeyguardAndFinish(this.activity);
    }
}
