/*
 * Manages the firmware files behind OTA updates through the system DownloadManager.
 * enqueueDownload queues a zip into the app's .Tickwear folder and saves its id in settings.
 * getDownloadedFile later turns that id into a local File once the download has succeeded, and
 * decryptFile extracts the zip into the same folder. cancelDownloads removes downloads and empties
 * the folder. The context and DownloadManager are static and set when the class loads.
 */
package app.ota;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.util.AppUtils;

import app.data.SettingsStore;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import tw.com.pridador.imovementwatch.MyApplication;

public class OtaFiles {
    public static final Context appContext = MyApplication.instance;
    public static DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);

    public static void cancelDownloads(long downloadId) {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            // Only successful downloads are matched, so pending or failed ones stay listed; the
            // given id is removed separately below.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            OtaFiles.downloadManager.query(query).close();
            Cursor cursor = OtaFiles.downloadManager.query(query);
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("_id");
                // Removing a download through DownloadManager also deletes its downloaded file.
                OtaFiles.downloadManager.remove(cursor.getInt(columnIndex));
            }         
            cursor.close();
            OtaFiles.downloadManager.remove(downloadId);
            File firmwareDir = AppUtils.getAppDir(OtaFiles.appContext, ".Tickwear");
            if (firmwareDir != null && firmwareDir.isDirectory()) {
                // Only direct children are deleted; File.delete returns false on a non-empty
                // subfolder instead of throwing.
                for (String child : firmwareDir.list()) {
                    new File(firmwareDir, child).delete();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static long enqueueDownload(Uri uri, String filename) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Tickwear Download");
        request.setDescription("Firmware Data download using DownloadManager.");
        // If the app folder is unavailable, the destination is left to DownloadManager's default.
        if (AppUtils.getAppDir(OtaFiles.appContext, ".Tickwear") != null) {
            request.setDestinationInExternalFilesDir(OtaFiles.appContext, ".Tickwear", filename);
        }
        long downloadId = OtaFiles.downloadManager.enqueue(request);
        // Overwrites any earlier id, so only the latest download is tracked.
        SettingsStore.putLong2("ref_key_ota_download_id", downloadId);
        return downloadId;
    }
    
    public static void decryptFile(File path) throws CloneNotSupportedException {
        try {
            File firmwareDir = AppUtils.getAppDir(OtaFiles.appContext, ".Tickwear");
            ZipFile zipfile = new ZipFile(path);
            if (zipfile.isEncrypted()) {
            	zipfile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
            }
            // Entries go into the firmware folder, where ConfirmUpdateListener looks for the
            // image.
            zipfile.extractAll(firmwareDir.getAbsolutePath());
        } catch (ZipException exception) {
            exception.printStackTrace();
        }
    }

    public static File getDownloadedFile(long downloadId) {
        File file = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        // Returns null when the id matches no download or the download has not succeeded.
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("status")) == DownloadManager.STATUS_SUCCESSFUL) {
            String filename = null;
            // Above API 23 the path comes from the local_uri column, parsed as a URI. Older
            // versions read the local_filename column directly.
            if (Build.VERSION.SDK_INT > 23) {
                String filename_uri = cursor.getString(cursor.getColumnIndex("local_uri"));
                if (filename_uri != null) {
                    Uri uri = Uri.parse(filename_uri);
                    filename = uri.getPath();
                }
            }
            else {
                filename = cursor.getString(cursor.getColumnIndex("local_filename"));
            }
            file = new File(filename);
        } 
        cursor.close();
        return file;
    }
}
