package app.ui;

import android.content.DialogInterface;

import app.util.AppUtils;
import tw.com.pridador.imovementwatch.QuickDialConfirmActivity;

/**
 * Dials the confirmed number, then releases the keyguard and finishes.
 */
public class QuickDialCallListener implements DialogInterface.OnClickListener {
    public final QuickDialConfirmActivity activity;
    public final String value;

    public QuickDialCallListener(QuickDialConfirmActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.dialNumber(this.activity.getApplicationContext(), this.value);
        // Runs after dialNumber, so the activity finishes only once that call returns.
        QuickDialConfirmActivity.releaseKeyguardAndFinish(this.activity);
    }
}
