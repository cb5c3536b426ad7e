/*
 * Looks up a firmware version for a watch, keyed by its MAC address, in a JSON index fetched over
 * HTTP. The work runs on the IntentService worker thread. Two static starters queue intents, and
 * onHandleIntent dispatches on their action. The background fetch cancels any earlier download,
 * stores the listed version, queues its zip download and turns on automatic update. The foreground
 * fetch instead posts a result notification and opens CheckUpdateActivity. Both fetches return
 * without doing anything on API 23+ when storage read or write permission is missing.
 */
package tw.com.pridador.imovementwatch.suota;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.util.AppUtils;

import app.data.SettingsStore;
import app.ota.OtaFiles;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class GetFWInfoIntentService extends IntentService {
    private static final String ACTION_FETCH = "tw.com.pridador.imovementwatch.action.FETCH";
    private static final String ACTION_BACKGROUND_FETCH = "tw.com.pridador.imovementwatch.action.BACKGROUND.FETCH";

    private static final String EXTRA_PARAM1 = "tw.com.pridador.imovementwatch.extra.PARAM1";

    /**
     * Boolean extra for the foreground fetch. When true, an up-to-date result and network errors
     * produce no notification or activity.
     */
    private static final String EXTRA_FROM  = "tw.com.pridador.imovementwatch.extra.FROM";


    public GetFWInfoIntentService() {
        super("GetFWInfoIntentService");
    }

    /**
     * Starts this service to look up the firmware version in the background
     * and download the image when one is listed. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startBackgroundFetch(Context context, String MAC) {
        // The MAC is the lookup key in the JSON index, so without one nothing is queued.
        if(MAC == null) {
            return;
        }

        Intent intent = new Intent(context, GetFWInfoIntentService.class);
        intent.setAction(ACTION_BACKGROUND_FETCH);
        intent.putExtra(EXTRA_PARAM1, MAC);
        context.startService(intent);

    }
    /**
     * Queues a foreground check. The from flag travels as EXTRA_FROM and decides whether quiet
     * outcomes are reported.
     */
    public static void startFetch(Context context, String MAC, boolean from) {
        if(MAC == null) {
            return;
        }
        Intent intent = new Intent(context, GetFWInfoIntentService.class);
        intent.setAction(ACTION_FETCH);
        intent.putExtra(EXTRA_PARAM1, MAC);
        intent.putExtra(EXTRA_FROM, from);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FETCH.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final boolean from = intent.getBooleanExtra(EXTRA_FROM, false);
                handleActionFetch(param1, from);
            } else if (ACTION_BACKGROUND_FETCH.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                handleActionBackgroundFetch(param1);
            }
        }
    }

    /**
     * Downloads a listed firmware without user interaction. Nothing happens when the index has no
     * entry for this MAC.
     */
    private void handleActionBackgroundFetch(String mac) {
        HttpURLConnection urlConnection = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.hasPermission(GetFWInfoIntentService.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !AppUtils.hasPermission(GetFWInfoIntentService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
        }
        try {
            URL url = new URL("https://www.watchvendor.example/www/readme-watch.json");
            urlConnection = (HttpURLConnection) url.openConnection();

            // The body stays empty unless the response is 200, and an empty body skips all further
            // work. Lines are joined without separators, which is enough for JSON.
            String result1 = "";

            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while((line = reader.readLine()) != null) {
                    result1 += line;
                }

                in.close();
            }

            if(!result1.equals("")) {
                // The cast throws if the top-level value is not an object; that exception, like
                // any other here, is caught below.
                JSONObject jsonObj = (JSONObject) new JSONTokener(result1).nextValue();
                if(jsonObj != null && jsonObj.has(mac)) {
                    String latestVersion = jsonObj.getString(mac);
                    // The earlier download is cancelled before the new one is queued. The version
                    // is stored first so ConfirmUpdateActivity.startFirmwareUpdate can later name
                    // the image "<version>.img".
                    long id = SettingsStore.getLong("ref_key_ota_download_id", 0);
                    OtaFiles.cancelDownloads(id);
                    SettingsStore.putString("ref_key_ota_new_fw_version", latestVersion);

                    // The zip is fetched from the same server directory, named after the version.
                    Uri mUri2 = Uri.parse("https://www.watchvendor.example/www/"+latestVersion+".zip");
                    OtaFiles.enqueueDownload(mUri2, latestVersion + ".zip");

                    MyApplication app = (MyApplication) MyApplication.instance;
                    app.setAutoFirmwareUpdate(true);
                }
            }
        }
        catch (Exception e) {
            // Errors are only printed; the background path never tells the user.
            e.printStackTrace();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Checks for an update on request and reports the result by notification and by opening
     * CheckUpdateActivity. The from flag suppresses quiet outcomes.
     */
    private void handleActionFetch(String mac, boolean from) {
        HttpURLConnection urlConnection = null;
        // These defaults reach CheckUpdateActivity unchanged only when the body is empty, where
        // isLatestVersion is then set to true.
        boolean isLatestVersion = false;
        String latestVersion = "";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.hasPermission(GetFWInfoIntentService.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !AppUtils.hasPermission(GetFWInfoIntentService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            URL url = new URL("https://www.watchvendor.example/www/readme-watch.json");
            urlConnection = (HttpURLConnection) url.openConnection();

            String result1 = "";

            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while((line = reader.readLine()) != null) {
                    result1 += line;
                }

                in.close();
            }

            // The builder is prepared before parsing, so both outcomes share the icon, title,
            // sound and priority.
            NotificationCompat.Builder my_notification = new NotificationCompat.Builder(this, "my_notification_channel");

            my_notification.setSmallIcon(AppUtils.getNotificationIcon());
            my_notification.setColor(0xFF000000);
            my_notification.setContentTitle(getString(R.string.app_name));
            my_notification.setDefaults(Notification.DEFAULT_SOUND);
            my_notification.setPriority(NotificationCompat.PRIORITY_HIGH);

            // An empty body, such as from a non-200 response, is reported as "no new version"
            // rather than as an error.
            if(!result1.equals("")) {
                JSONObject jsonObj = (JSONObject) new JSONTokener(result1).nextValue();
                if(jsonObj != null && jsonObj.has(mac)) {
                    latestVersion = jsonObj.getString(mac);
                    my_notification.setContentText(getString(R.string.ota_check_has_new_version, latestVersion));
                    isLatestVersion = false;
                }
                else {
                    my_notification.setContentText(getString(R.string.ota_check_no_new_version));
                    //手錶為最新版本
                    isLatestVersion = true;
                }
            }
            else {
                my_notification.setContentText(getString(R.string.ota_check_no_new_version));
                isLatestVersion = true;
            }

            // with "from" set, an up-to-date result stays silent
            boolean shouldNotify = !(isLatestVersion && from);

            Intent i = new Intent(this, CheckUpdateActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("isLatestVersion", isLatestVersion);
            i.putExtra("latest_version", latestVersion);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras, so tapping the notification shows the latest result.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            my_notification.setContentIntent(pendingIntent);
            my_notification.setAutoCancel(true);

            if(shouldNotify) {
                // Id 1001 is the one CheckUpdateActivity cancels when it opens, and the activity
                // is also started directly right after.
                notificationManager.notify(1001, my_notification.build());

                startActivity(i);
            }
        }
        catch (Exception e) {
            // Network or parsing failures get a separate error notification under id 1002. It is
            // posted only when from is false.
            e.printStackTrace();

            NotificationCompat.Builder my_notification = new NotificationCompat.Builder(this, "my_notification_channel");

            my_notification.setSmallIcon(AppUtils.getNotificationIcon());
            my_notification.setColor(0xFF000000);
            my_notification.setContentTitle(getString(R.string.app_name));
            my_notification.setContentText(getString(R.string.ota_network_error));
            my_notification.setDefaults(Notification.DEFAULT_SOUND);
            my_notification.setPriority(NotificationCompat.PRIORITY_HIGH);

            if(!from) {
                notificationManager.notify(1002, my_notification.build());
            }
        }
        finally {
            // The connection is released whether the fetch succeeded, failed or returned an empty
            // body.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
