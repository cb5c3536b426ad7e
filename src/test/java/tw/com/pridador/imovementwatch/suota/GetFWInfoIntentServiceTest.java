/*
 * Runs GetFWInfoIntentService against a local HTTPS server that returns a JSON map from watch
 * address to firmware version. setUp creates a fresh app, sets the DownloadManager on OtaFiles,
 * grants storage permissions, swaps the JVM-wide default HTTPS socket factory for one from the
 * test keystore and starts the server; tearDown stops the server and puts the old factory back.
 * Each test sets list before calling fetch. It then checks notifications 1001 and 1002, the
 * activity started, the queued download and the stored version.
 */
package tw.com.pridador.imovementwatch.suota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.DialogInterface;

import androidx.core.app.NotificationCompat;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.SettingsStore;
import app.ota.OtaFiles;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.model.EmergencyHelperTest;

/** The firmware check against the vendor's firmware list, played by a TLS server on 127.0.0.1:443 (hosts file, test keystore). */
@RunWith(RobolectricTestRunner.class)
public class GetFWInfoIntentServiceTest {
    private MyApplication app;
    private HttpsServer server;
    private SSLSocketFactory savedHttps;
    /**
     * The handler reads this at request time, so a test can change the reply between fetches.
     */
    private String list;

    @Before
    public void setUp() throws Exception {
        app = FakeWatch.freshApp();
        OtaFiles.downloadManager = app.getSystemService(DownloadManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same TLS context provides the server's key and the client's socket factory, so the
        // app's HTTPS connection accepts the local server.
        SSLContext tls = EmergencyHelperTest.tls(new File("src/test/resources/fw-tls.p12"));
        // The default factory is static across the JVM; saving it lets tearDown restore it for
        // other tests.
        savedHttps = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The Content-Length comes from the UTF-8 byte count, not from the string length.
        server.createContext("/www/readme-watch.json", x -> {
            byte[] body = list.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedHttps);
    }

    /**
     * from goes into the FROM extra; with an up-to-date watch, true gives no notification and no
     * screen, as the second test shows.
     */
    private void fetch(boolean from) {
        Intent intent = new Intent(app, GetFWInfoIntentService.class)
                .setAction("tw.com.pridador.imovementwatch.action.FETCH")
                .putExtra("tw.com.pridador.imovementwatch.extra.PARAM1", FakeWatch.ADDRESS)
                .putExtra("tw.com.pridador.imovementwatch.extra.FROM", from);
        // Calls onHandleIntent directly, so the work runs synchronously on the test thread instead
        // of on the IntentService worker.
        Robolectric.buildIntentService(GetFWInfoIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private Notification posted(int id) {
        // Null when no notification with that id is posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void newerFirmwareIsAnnouncedAndItsDownloadQueued() {
        // The list also holds another address, so the service must pick the entry for the watch's
        // own address.
        list = "{\"" + FakeWatch.ADDRESS + "\":\"G25O1\",\"00:00:00:00:00:01\":\"T2.23\"}";
        fetch(false);

        assertEquals("New watch firmware available: G25O1",
                posted(1001).extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckUpdateActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("G25O1", shown.getStringExtra("latest_version"));

        CheckUpdateActivity screen = Robolectric.buildActivity(CheckUpdateActivity.class, shown).setup().get();
        // Opening the screen removes the announcement notification.
        assertNull(posted(1001));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download watch firmware G25O1 now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FakeWatch.idle(0);

        long id = SettingsStore.getLong("ref_key_ota_download_id", 0);
        // The download URL is built from the version: G25O1 gives .../www/G25O1.zip.
        assertEquals("https://www.tickwear.example/www/G25O1.zip",
                shadowOf(shadowOf(OtaFiles.downloadManager).getRequest(id)).getUri().toString());
        assertEquals("G25O1", SettingsStore.getString("ref_key_ota_new_fw_version", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void upToDateWatchIsToldOnlyWhenTheUserAsked() {
        // The watch's address is absent from the list, which counts as up to date.
        list = "{\"00:00:00:00:00:01\":\"T2.23\"}";
        fetch(true);
        assertNull(posted(1001));
        assertNull(shadowOf(app).getNextStartedActivity());

        fetch(false);
        assertEquals("The watch firmware is up to date.",
                posted(1001).extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertTrue(shown.getBooleanExtra("isLatestVersion", false));

        // With the server stopped, the next fetch fails on the network and posts notification 1002
        // instead of 1001.
        server.stop(0);
        fetch(false);
        assertEquals("The firmware check failed: network error.",
                posted(1002).extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // Asserts that no activity was started for the failure.
        assertFalse(shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void backgroundCheckQueuesTheListedImageSilently() {
        list = "{\"" + FakeWatch.ADDRESS + "\":\"G25O2\"}";
        Intent intent = new Intent(app, GetFWInfoIntentService.class)
                .setAction("tw.com.pridador.imovementwatch.action.BACKGROUND.FETCH")
                .putExtra("tw.com.pridador.imovementwatch.extra.PARAM1", FakeWatch.ADDRESS);
        // The background action carries no FROM extra and is handled synchronously as in fetch.
        Robolectric.buildIntentService(GetFWInfoIntentService.class, intent).create().get().onHandleIntent(intent);

        long id = SettingsStore.getLong("ref_key_ota_download_id", 0);
        assertEquals("https://www.watchvendor.example/www/G25O2.zip",
                shadowOf(shadowOf(OtaFiles.downloadManager).getRequest(id)).getUri().toString());
        assertEquals("G25O2", SettingsStore.getString("ref_key_ota_new_fw_version", null));
        // A background check also switches on automatic firmware update, and posts nothing.
        assertTrue(app.getAutoFirmwareUpdate());
        assertNull(posted(1001));
    }
}
