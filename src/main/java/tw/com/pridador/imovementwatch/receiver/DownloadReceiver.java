/*
 * Reacts only to a finished download whose id equals the one saved under ref_key_ota_download_id;
 * other completions are ignored. Depending on the application's auto-update setting, it either
 * starts the firmware update at once or opens ConfirmUpdateActivity for the user.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.data.SettingsStore;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.suota.ConfirmUpdateActivity;

public class DownloadReceiver extends BroadcastReceiver {
    public DownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            Log.d("DownloadReceiver", "ACTION_DOWNLOAD_COMPLETE");

            // A missing id extra gives -1 and a missing stored id gives 0, so the two defaults
            // never match each other.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long currentDownloadId = SettingsStore.getLong("ref_key_ota_download_id", 0L);
            if (downloadId == currentDownloadId) {
                MyApplication application = (MyApplication) MyApplication.instance;
                if (application.getAutoFirmwareUpdate()) {
                    ConfirmUpdateActivity.startFirmwareUpdate();
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                    // Activity.
                    Intent headingActivity = new Intent(context, ConfirmUpdateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    headingActivity.putExtra("download_id", currentDownloadId);
                    context.startActivity(headingActivity);
                }
            }
        }
    }
}
