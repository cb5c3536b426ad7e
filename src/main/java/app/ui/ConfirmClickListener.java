/*
 * Dialog confirm handler that sets HomeFragment's waitingReply flag first, so the flag is already
 * true when triggerRequestSteps runs.
 */
package app.ui;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final HomeFragment owner;

    public ConfirmClickListener(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.waitingReply = true;
        HomeFragment.triggerRequestSteps(owner);
    }
}
