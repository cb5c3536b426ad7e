/*
 * Dialog button handler that cancels the firmware download whose id it was given, empties the
 * firmware folder through OtaFiles, and closes the confirm screen.
 */
package app.ota;

import android.content.DialogInterface;

import tw.com.pridador.imovementwatch.suota.ConfirmUpdateActivity;

public class CancelDownloadListener implements DialogInterface.OnClickListener {
    public final ConfirmUpdateActivity activity;
    public final long downloadId;
    
    public CancelDownloadListener(ConfirmUpdateActivity activity, long downloadId) {
        this.activity = activity;
        this.downloadId = downloadId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Besides this id, every successful download is removed and every file in the firmware
        // folder is deleted.
        OtaFiles.cancelDownloads(this.downloadId);
        this.activity.finish();
    }
}
