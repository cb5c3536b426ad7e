/*
 * Opens the step target dialog that StepsTargetFragment builds in onCreateView, so that method
 * must have run first.
 */
package app.ui;

import android.view.View;

public class TargetDialogClickListener implements View.OnClickListener {
    public final StepsTargetFragment fragment;

    public TargetDialogClickListener(StepsTargetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        StepsTargetFragment.getDialog(this.fragment).show();
    }
}
