/*
 * Shows the result of a firmware check as a dialog. It reads the "latest_version" and
 * "isLatestVersion" extras from the launching intent and clears notification 1001. It then either
 * reports that the watch is up to date or asks the user to confirm downloading the listed version.
 * The dialog buttons hand control to listener classes built with this activity. When there is no
 * version to offer, it simply finishes.
 */
package tw.com.pridador.imovementwatch.suota;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ota.CheckUpdateCancelListener;
import app.ota.CheckUpdateExitListener;
import app.ota.DownloadConfirmListener;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class CheckUpdateActivity extends AppCompatActivity {
    /**
     * Version string read from the "latest_version" extra in onCreate. GetFWInfoIntentService
     * sends an empty string when its index has no entry for the watch.
     */
    public String    latestVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // use custom layout "actionbar"
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionbar.setCustomView(R.layout.actionbar);
            actionbar.setDisplayHomeAsUpEnabled(true);

            View ab = actionbar.getCustomView();
            TextView title = ab.findViewById(R.id.action_bar_title);
            title.setText(R.string.app_name);
        }

        MyApplication app = (MyApplication)MyApplication.instance;

        // The launching intent must carry extras: getExtras returns null when there are none, and
        // the next line would then throw.
        Bundle extras = this.getIntent().getExtras();
        latestVersion = extras.getString("latest_version");
        boolean isLatestVersion = extras.getBoolean("isLatestVersion");

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // GetFWInfoIntentService posts its result notification under id 1001 as it starts this
        // activity, so opening the activity clears that notification.
        notificationManager.cancel(1001);

        if(isLatestVersion) {
            // Because the dialog is not cancelable, back or an outside touch cannot dismiss it;
            // the activity is left only through the OK listener.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ota_check_no_new_version))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new CheckUpdateCancelListener(this))
                    .show();
        }
        else {
            // Not up to date but no version given: there is nothing to confirm, so the activity
            // closes without showing a dialog.
            if(!latestVersion.equals("")) {
                String text = getString(R.string.ota_download_confirm, latestVersion);
                // Only for these two exact version strings is the extra description text appended
                // to the confirmation message.
                if(latestVersion.equals("T2.13") || latestVersion.equals("T2.23")) {
                    text = text + getString(R.string.ota_desc);
                }

                new AlertDialog.Builder(this)
                    .setMessage(text)
                    .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DownloadConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new CheckUpdateExitListener(this))
                    .show();
            }
            else {
                this.finish();
            }
        }
    }
}
