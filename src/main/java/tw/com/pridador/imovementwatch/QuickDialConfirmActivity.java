/*
 * Wakes the screen, keeps it on and gets past the keyguard: window flags on Lollipop and later, a
 * KeyguardLock below that. It then shows an OK/Cancel dialog built from the "contact_id" and
 * "phone_number" extras. The OK, Cancel and timeout handlers are separate classes that receive
 * this activity. releaseKeyguardAndFinish re-enables a lock taken here before finishing, and
 * onDestroy drops the pending timeout.
 */
package tw.com.pridador.imovementwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import app.ui.QuickDialCancelListener;
import app.ui.QuickDialCallListener;
import app.ui.DismissDialogTask;

/**
 * Asks over the lock screen whether to dial phoneNumber for quick-dial contactId. The dialog is
 * dismissed automatically after 6 seconds.
 */
public class QuickDialConfirmActivity extends Activity
{
    /**
     * Set only below Lollipop and null otherwise, hence the null check in
     * releaseKeyguardAndFinish.
     */
    public KeyguardManager.KeyguardLock keyguardLock;
    public Handler handler;

    public static void releaseKeyguardAndFinish(QuickDialConfirmActivity activity) {
        if (activity.keyguardLock != null)
            activity.keyguardLock.reenableKeyguard();
        activity.finish();
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        Window window = this.getWindow ();
        window.addFlags (WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Portrait is forced only below Android O.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService (Context.KEYGUARD_SERVICE);
            // The older keyguard API is used only on pre-Lollipop devices; the lock stays disabled
            // until reenableKeyguard is called.
            this.keyguardLock = mKeyguardManager.newKeyguardLock ("imovement");
            this.keyguardLock.disableKeyguard ();
        }
        // Touching outside the window does not finish the activity, so one of the dialog's
        // handlers or the timeout has to end it.
        this.setFinishOnTouchOutside(false);

        Bundle arguments = this.getIntent().getExtras();

        // Bundle.getInt returns 0 and getString returns null when the key is missing.
        final int contactId = arguments.getInt("contact_id");
        final String phoneNumber = arguments.getString("phone_number");

        // contactId fills the format placeholder in qd_confirm_message; the number to dial goes
        // only to the OK listener.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle (R.string.qd_confirm_message_title)
            .setMessage (String.format (this.getString (R.string.qd_confirm_message), contactId))
            .setPositiveButton (android.R.string.ok, new QuickDialCallListener(this, phoneNumber))
            .setNegativeButton (android.R.string.cancel, new QuickDialCancelListener(this))
            .show();

        // Created on the UI thread, so the dismiss task runs there after 6000 ms.
        this.handler = new Handler();
        this.handler.postDelayed(new DismissDialogTask(this, alertDialog), 6000);
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();

        // A null token removes every pending callback, so the dismiss task cannot run after the
        // activity is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }
}
