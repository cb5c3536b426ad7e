/*
 * Click handler that opens a dialog listing the supported apps from string resources, built on the
 * ContactsActivity it was constructed with.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import tw.com.pridador.imovementwatch.ContactsActivity;
import tw.com.pridador.imovementwatch.R;

/**
 * Shows the list of supported apps.
 */
public class AppListClickListener implements View.OnClickListener {

    //region members
    public final ContactsActivity activity;
    //endregion

    //region initialization
    public AppListClickListener(ContactsActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region overridden methods

    @Override
    public void onClick(View v) {
        // The stored activity is the dialog's context; the clicked view v is not used.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so back and outside taps do nothing. The OK button has a null listener,
        // so pressing it only dismisses the dialog.
        builder.setCancelable(false)
                .setTitle(R.string.supported_app_title)
                .setMessage(R.string.supported_app_list)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
    //endregion
}
