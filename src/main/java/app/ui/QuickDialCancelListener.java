/*
 * Cancel button handler for the quick dial confirm dialog. It dials nothing; it only releases the
 * keyguard and finishes the activity.
 */
package app.ui;

import android.content.DialogInterface;

import tw.com.pridador.imovementwatch.QuickDialConfirmActivity;

public class QuickDialCancelListener implements DialogInterface.OnClickListener {
    public final QuickDialConfirmActivity activity;

    public QuickDialCancelListener(QuickDialConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QuickDialConfirmActivity.releaseKeyguardAndFinish(this.activity);
    }
}
