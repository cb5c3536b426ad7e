/*
 * Click handler that dismisses the virtual handle activity's step dialog when its view is tapped.
 */
package app.ui;

import android.view.View;

import tw.com.pridador.imovementwatch.VirtualHandleActivity;

public class VirtualHandleClickListener implements View.OnClickListener {
    public final VirtualHandleActivity activity;

    public VirtualHandleClickListener(VirtualHandleActivity virtualHandleActivity) {
        activity = virtualHandleActivity;
    }

    @Override
    public void onClick(View view) {
        VirtualHandleActivity.getStepDialog(activity).dismiss();
    }
}
