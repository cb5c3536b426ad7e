/*
 * Starts a fresh firmware download when the user accepts: the previous download and the firmware
 * folder are cleared, the new version is saved, and its zip is queued.
 */
package app.ota;

import android.content.DialogInterface;
import android.net.Uri;

import app.data.SettingsStore;

import tw.com.pridador.imovementwatch.suota.CheckUpdateActivity;

public class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final CheckUpdateActivity activity;
    
    public DownloadConfirmListener(CheckUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This must run before enqueueing, since cancelDownloads deletes every file in the
        // firmware folder.
        OtaFiles.cancelDownloads(SettingsStore.getLong("ref_key_ota_download_id", 0));
        // ConfirmUpdateListener later reads this key to find the extracted image by name.
        SettingsStore.putString2("ref_key_ota_new_fw_version", this.activity.latestVersion);
        OtaFiles.enqueueDownload(Uri.parse("https://www.tickwear.example/www/" + this.activity.latestVersion + ".zip"), this.activity.latestVersion + ".zip");
        this.activity.finish();
    }
}
