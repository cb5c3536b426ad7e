/*
 * Queues an APK download with the system DownloadManager and saves the returned id under a
 * settings key, so a later download event can be matched to it. The context and manager are taken
 * once, at class load, from the application instance.
 */
package app.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import app.util.AppUtils;

import app.data.SettingsStore;

import tw.com.pridador.imovementwatch.MyApplication;

public class ApkDownloader {
    public static final Context appContext = MyApplication.instance;
    public static DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

    public static long enqueueDownload(Uri uri, String toFileName) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle("TimeLink APP Update");
        request.setDescription("APK download using DownloadManager.");
        // The destination is set only when the app directory resolves; otherwise DownloadManager
        // chooses its default location.
        if (AppUtils.getAppDir(appContext, ".TimeLink") != null) {
            request.setDestinationInExternalFilesDir(appContext, ".TimeLink", toFileName);
        }
        long downloadID = downloadManager.enqueue(request);
        SettingsStore.putLong2("ref_key_download_id", downloadID);
        return downloadID;
    }
}
