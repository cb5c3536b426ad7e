/*
 * Dialog button handler that queues the APK download through ApkDownloader and then finishes the
 * update activity. The download continues under the system DownloadManager after the activity
 * closes.
 */
package app.update;

import android.content.DialogInterface;
import android.net.Uri;

import tw.com.pridador.imovementwatch.autoUpdate.UpdateActivity;

public class UpdateClickListener implements DialogInterface.OnClickListener {
    public final UpdateActivity activity;

    public UpdateClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ApkDownloader.enqueueDownload(Uri.parse("https://downloads.example/TimeLink.apk"), "TimeLink.apk");
        this.activity.finish();
    }
}
