/*
 * Opened from the update notification: it reads the "latest_version" extra, removes notification
 * 101, and asks in a dialog whether to download, with OK handled by UpdateClickListener and Cancel
 * by FinishClickListener.
 */
package tw.com.pridador.imovementwatch.autoUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Bundle;

import app.update.FinishClickListener;
import app.update.UpdateClickListener;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class UpdateActivity extends Activity {
    public AlertDialog.Builder dialogBuilder;
    public int latestVersion;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication app = (MyApplication) MyApplication.instance;
        Bundle bundle = getIntent().getExtras();
        latestVersion = bundle.getInt("latest_version");
        NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // Cancels the same id that MyNetworkIntentService used when posting, so the notification
        // disappears once this screen opens.
        manager.cancel(101);
        dialogBuilder = new AlertDialog.Builder(UpdateActivity.this)
                .setTitle(R.string.app_name)
                .setMessage("Latest software is available: " + latestVersion + "\nWould you like to download now?")
                .setPositiveButton(android.R.string.ok, new UpdateClickListener(this))
                .setNegativeButton(android.R.string.cancel, new FinishClickListener(this))
        ;
        dialogBuilder.show();
    }
}
