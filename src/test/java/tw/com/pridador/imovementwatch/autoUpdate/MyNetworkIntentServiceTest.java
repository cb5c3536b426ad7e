package tw.com.pridador.imovementwatch.autoUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.SettingsStore;
import app.update.ApkDownloader;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MainActivity;
import tw.com.pridador.imovementwatch.MyApplication;

/** The app's own update check against the version server, played by a server on 127.0.0.1:80 (hosts file). */
@RunWith(RobolectricTestRunner.class)
public class MyNetworkIntentServiceTest {
    private MyApplication app;
    private HttpServer server;
    /**
     * The handler reads this at request time, so each check can serve a different number in the
     * same test.
     */
    private String version;

    @Before
    public void setUp() throws Exception {
        app = FakeWatch.freshApp();
        // Points ApkDownloader at the app's DownloadManager, so queued requests land on the shadow
        // this test reads.
        ApkDownloader.downloadManager = app.getSystemService(DownloadManager.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/version_info.txt", x -> {
            byte[] body = version.getBytes(StandardCharsets.UTF_8);
            // Sends the body's exact length first; close then ends the exchange.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the app; the version check that MainActivity starts runs against the served number. */
    private Notification checkAtStart(String served) {
        // Set before the activity starts, because the check runs during startup.
        version = served;
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        // Other services may start first, so their intents are skipped until the update service's
        // intent appears.
        while (!MyNetworkIntentService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // Runs the check synchronously on the test thread, and the HTTP request goes out during
        // this call.
        Robolectric.buildIntentService(MyNetworkIntentService.class, intent).create().get().onHandleIntent(intent);
        // Returns null when nothing was posted under id 101.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
    }

    @Test
    public void newerVersionIsAnnouncedAtStartAndOkQueuesTheDownload() {
        // the manifest's versionCode is 1
        Notification notification = checkAtStart("2");

        // The notification opens UpdateActivity with latest_version set to the served 2.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(2, open.getIntExtra("latest_version", 0));
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        // Opening the screen removes the notification.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button queued.
        FakeWatch.idle(0);

        // The queued request's id is stored under ref_key_download_id, and 0 is returned if it is
        // absent.
        long id = SettingsStore.getLong("ref_key_download_id", 0);
        assertEquals("https://downloads.example/TimeLink.apk",
                shadowOf(shadowOf(ApkDownloader.downloadManager).getRequest(id)).getUri().toString());
        // The screen finishes once the download is queued.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sameVersionOrUnreadableAnswerAnnouncesNothing() {
        // "1" equals the installed versionCode and "v2" is not a number, so neither posts
        // notification 101. Each call starts a new MainActivity and finds the service intent
        // again.
        assertNull(checkAtStart("1"));
        assertNull(checkAtStart("v2"));
    }
}
