/*
 * Checks for a newer app version in the background when started with the FETCH action.
 * onHandleIntent runs on the IntentService worker thread, reads a text file holding a version
 * number over HTTP, compares it with this package's versionCode and, when the remote number is
 * higher, posts a notification. Tapping the notification opens UpdateActivity with the number in
 * the "latest_version" extra, and UpdateActivity cancels the notification by the same id, 101.
 */
package tw.com.pridador.imovementwatch.autoUpdate;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;
import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tw.com.pridador.imovementwatch.R;

public class MyNetworkIntentService extends IntentService {

    public MyNetworkIntentService() {
        super("MyNetworkIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Any other action, or a null intent, does nothing.
            if ("tw.com.pridador.imovementwatch.autoUpdate.action.FETCH".equals(action)) {
                URL url;
                try {
                    url = new URL("http://updates.example/version_info.txt");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // A non-200 response leaves the builder empty, which ends the method at the
                    // empty check below.
                    int code = urlConnection.getResponseCode();
                    StringBuilder builder = new StringBuilder("");
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined with no separator, so a body of "12" followed by a
                            // newline becomes "12".
                            builder.append(line);
                        }
                        in.close();
                    }
                    String strVer = builder.toString();
                    if (strVer.equals("")) {
                        return;
                    }
                    // Text that isn't a plain integer, including surrounding spaces, throws
                    // NumberFormatException, which the outer catch logs, so no notification is
                    // shown.
                    int latestVersion = Integer.valueOf(strVer);
                    Context context = getApplicationContext();
                    PackageManager manager = context.getPackageManager();
                    PackageInfo info;
                    // If the package lookup fails, currentVersion stays 0, so any positive remote
                    // version counts as newer.
                    int currentVersion = 0;
                    try {
                        info = manager.getPackageInfo(
                                context.getPackageName(), 0);
                        currentVersion = info.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (currentVersion < latestVersion) {
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_notification_channel");
                        notificationBuilder.setSmallIcon(AppUtils.getNotificationIcon());
                        notificationBuilder.setColor(Color.BLACK);
                        notificationBuilder.setContentTitle(getString(R.string.app_name));
                        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        notificationBuilder.setContentText("latest software version:" + latestVersion);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                        // service context rather than from an activity.
                        Intent notificationIntent = new Intent(getApplicationContext(), UpdateActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notificationIntent.putExtra("latest_version", latestVersion);
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent
                        // with request code 0, so a tap always delivers the newest version number.
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                this,
                                0,
                                notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(pendingIntent);
                        notificationBuilder.setAutoCancel(true);
                        Notification notification = notificationBuilder.build();
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                        // Id 101 is the one UpdateActivity cancels when it opens.
                        notificationManager.notify(101, notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also runs on the early returns above, so the connection is
                    // closed on every path after it is opened.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }
    }
}
