package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import tw.com.pridador.imovementwatch.MainActivity;

/**
 * OK button of the dialog shown when a permission can no longer be requested: opens this app's
 * details screen in the system settings, where the permission can be granted by hand.
 */
public class PermissionDialogOkListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PermissionDialogOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
