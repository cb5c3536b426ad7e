/*
 * Tests the SOS path that starts when the watch sends a notify of 3 on its 0xffa3 characteristic,
 * with the alert going out by SMS or by mail. A background thread runs a TLS server on loopback
 * that plays either the link-shortening HTTPS endpoint or an SMTP endpoint, and appends what it
 * receives to `received`. The tests inspect `received` to check what left the app. `setUp` saves
 * the static HTTPS socket factory, and `tearDown` restores it, clears the trust-store system
 * properties, closes the server socket and joins the thread, so no test leaks TLS settings or a
 * listening port into the next. `waitFor` bridges the server thread and the main looper by polling
 * while it idles the looper.
 */
package tw.com.pridador.imovementwatch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.internal.telephony.ISms;

import app.data.ReceiptDatabase;
import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.R;

/** SOS raised by the watch: the message goes out by SMS and by mail, to servers played on 127.0.0.1 (test hosts file). */
@RunWith(RobolectricTestRunner.class)
public class EmergencyHelperTest {
    /**
     * PKCS12 store that holds the server's key and is also the client's trust: the SMS test trusts
     * it through the HTTPS default factory and the mail test through the JVM trust-store
     * properties.
     */
    private static final File KEYSTORE = new File("src/test/resources/e-tls.p12");
    /**
     * `HttpsURLConnection`'s default factory is process-wide static state, so it is captured here
     * and put back in `tearDown`.
     */
    private SSLSocketFactory savedHttps;
    /**
     * Set by `serve`; a test that never calls `serve` leaves both fields null, which `tearDown`
     * checks for.
     */
    private Thread server;
    private ServerSocket serverSocket;
    /**
     * Written by the server thread and read by the test thread, so every append is done under a
     * lock on this builder.
     */
    private final StringBuilder received = new StringBuilder();
    private String dataReply = "250 queued";

    @Before
    public void setUp() {
        FakeWatch.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Captured before any test swaps it so that `tearDown` has the original to restore.
        savedHttps = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedHttps);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        // Closing the socket first makes a blocked `accept` throw, which ends the server loop; the
        // join then waits at most 5 s so a stuck thread cannot hang the run.
        if (serverSocket != null)
            serverSocket.close();
        if (server != null)
            server.join(5000);
    }

    public static SSLContext tls() throws Exception {
        return tls(KEYSTORE);
    }

    /** A TLS context whose key and trust are the test keystore at the given path. */
    public static SSLContext tls(File keystore) throws Exception {
        // The store is loaded once and used for both roles: the key managers let the server
        // present its certificate, and the trust managers make a client built on this context
        // accept that same certificate.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        // A null `SecureRandom` in `init` makes the context use the default source of randomness.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    /** A TLS server on 127.0.0.1:port, one connection at a time, each waited for 10 s at most; talk gets the lines in and the stream out. */
    private interface Talk {
        void run(BufferedReader in, OutputStream out) throws Exception;
    }

    private void serve(int port, Talk talk) throws Exception {
        serverSocket = tls().getServerSocketFactory().createServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        // With no connection for 10 s, `accept` throws a timeout, and the catch below ends the
        // thread, so an idle server stops by itself.
        serverSocket.setSoTimeout(10000);
        server = new Thread(() -> {
            // Any exception (a timeout, the socket closed in `tearDown`, or a failure inside
            // `talk`) returns from the thread instead of looping. Try-with-resources closes each
            // client socket after its exchange.
            while (!serverSocket.isClosed()) {
                try (Socket s = serverSocket.accept()) {
                    s.setSoTimeout(10000);
                    talk.run(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)), s.getOutputStream());
                } catch (Exception e) {
                    return;
                }
            }
        });
        server.start();
    }

    /**
     * Flushing after each reply makes the client see it at once, which matters because the client
     * waits for each line before it sends the next command.
     */
    private static void say(OutputStream out, String text) throws Exception {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The link service: takes the long link, answers a short one. */
    private final Talk shortLinks = (in, out) -> {
        // Reads the request headers up to the blank line and keeps the body size. For example,
        // "Content-Length: 57" gives `substring(15)` = " 57", which trims to 57.
        int length = 0;
        for (String line; !(line = in.readLine()).isEmpty(); )
            if (line.toLowerCase(Locale.ROOT).startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
        char[] body = new char[length];
        // A single `read` into a buffer of exactly the declared length gets the request's JSON
        // body.
        in.read(body);
        // JSON may escape "/" as "\/", so this is undone to let the test search for the plain map
        // URL.
        synchronized (received) { received.append(new String(body).replace("\\/", "/")); }
        String answer = "{\"shortUrl\":\"rebrand.ly/sos42\"}";
        // `answer` is pure ASCII, so its char length equals its byte length and is a correct
        // Content-Length.
        say(out, "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length()
                + "\r\nConnection: close\r\n\r\n" + answer);
    };

    /** Just enough SMTP: every recipient accepted, the mail kept in received and answered with dataReply. */
    private final Talk smtp = (in, out) -> {
        // SMTP has the server speak first, so the greeting goes out before any line is read.
        say(out, "220 smtp.qq.com ESMTP\r\n");
        for (String line; (line = in.readLine()) != null; ) {
            String cmd = line.toUpperCase(Locale.ROOT);
            // Multi-line EHLO reply ("250-" then "250 ") that offers AUTH, so the client goes on
            // to authenticate, which is then accepted with 235.
            if (cmd.startsWith("EHLO")) say(out, "250-smtp.qq.com\r\n250 AUTH PLAIN LOGIN\r\n");
            else if (cmd.startsWith("AUTH")) say(out, "235 ok\r\n");
            else if (cmd.startsWith("DATA")) {
                say(out, "354 go\r\n");
                // Collects body lines until the lone "." that ends the DATA section.
                for (String l; !(l = in.readLine()).equals("."); )
                    synchronized (received) { received.append(l).append('\n'); }
                say(out, dataReply + "\r\n");
            } else if (cmd.startsWith("QUIT")) { synchronized (received) { received.append("QUIT\n"); } say(out, "221 bye\r\n"); break; }
            else {
                // Of the remaining commands (such as MAIL FROM and RCPT TO), only RCPT lines are
                // logged; every one of them gets 250, so every recipient is accepted.
                if (cmd.startsWith("RCPT")) synchronized (received) { received.append(line).append('\n'); }
                say(out, "250 ok\r\n");
            }
        }
    };

    /**
     * Polls at most 200 times with 50 ms sleeps, about 10 s in all, and runs pending main-looper
     * tasks each round so callbacks posted by the app happen. On timeout it returns quietly, and
     * the assertions that follow report the failure.
     */
    private static void waitFor(Supplier<Object> done) throws InterruptedException {
        for (int i = 0; i < 200 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Shadow of the default `SmsManager`, through which the tests read and clear the last
     * multipart message sent.
     */
    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void sosBySmsCarriesTheMessageAndTheShortMapLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Turns on SOS by SMS with the message "Help me" and a track count of "2", which governs
        // the follow-up location messages below.
        SettingsStore.putBoolean("ref_key_sos_sms_enabled", true);
        SettingsStore.putString("ref_key_sos_message", "Help me");
        SettingsStore.putString("ref_key_sos_track_count", "2");
        // Registers a stub "isms" binder so that `SmsManager` can find its service under
        // Robolectric.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override public android.os.IBinder asBinder() { return new android.os.Binder(); }
        });
        // One SMS recipient, whose number the sent message must be addressed to.
        new ReceiptDatabase(app, "SMS").insertReceipt("SMS", "5", "Ann", "+15550001", null);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is on, so the fix simulated below is the one the app uses.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SSLContext ctx = tls();
        // Makes the app's HTTPS client trust the loopback server's certificate; port 443 is where
        // the link request is sent.
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        serve(443, shortLinks);

        FakeWatch watch = new FakeWatch().connect();
        // The watch raises SOS.
        watch.notify(FakeWatch.uuid(0xffa3), 3);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.5);
        fix.setLongitude(121.25);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // No SMS goes out the moment the fix arrives; the send happens after `FakeWatch.idle`
        // advances time by 15 s.
        assertNull(sms().getLastSentMultipartTextMessageParams());
        FakeWatch.idle(15000);
        waitFor(() -> sms().getLastSentMultipartTextMessageParams());

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("+15550001", sent.getDestinationAddress());
        String text = String.join("", sent.getParts());
        // The text is the configured message, then CRLF, then the location label.
        assertTrue(text, text.startsWith("Help me\r\n" + app.getString(R.string.sos_message_location)));
        assertTrue(text, text.contains("http://rebrand.ly/sos42\r\n"));
        // The long link sent for shortening carries the fix's coordinates as "25.5,121.25".
        assertTrue(received.toString(), received.toString().contains("maps.google.com/maps?q=25.5,121.25"));
        // the phone reports the SMS delivered: one notification
        sent.getDeliveryIntents().get(0).send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.sos_sms_succeeded_delivered),
                shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString());
        assertEquals(120, nm.getActiveNotifications()[0].getId());

        // tracking: 10 minutes later the newest fix goes out as a location update, as often as the track count says
        sms().clearLastSentMultipartTextMessageParams();
        fix.setLatitude(26.5);
        fix.setTime(fix.getTime() + 120000);
        shadowOf(lm).simulateLocation(fix);
        FakeWatch.idle(600000);
        waitFor(() -> sms().getLastSentMultipartTextMessageParams());
        text = String.join("", sms().getLastSentMultipartTextMessageParams().getParts());
        assertTrue(text, text.startsWith(app.getString(R.string.sos_location_update) + "http://rebrand.ly/sos42"));
        assertTrue(received.toString(), received.toString().contains("maps.google.com/maps?q=26.5,121.25"));
        // With the track count at "2", no more SMS follows this update in the next 10 minutes.
        // There is nothing to wait for here, so a short sleep and a looper drain give late work a
        // chance to show up before asserting null.
        sms().clearLastSentMultipartTextMessageParams();
        FakeWatch.idle(600000);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    /** The watch raises SOS with no location on; the mail goes to Ann through the QQ server. */
    private NotificationManager sosByMail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Turns on SOS by mail and sets the sending account and its token.
        SettingsStore.putBoolean("ref_key_sos_email_enabled", true);
        SettingsStore.putString("ref_key_google_account", "me@qq.com");
        SettingsStore.putString("ref_key_token", "secret");
        new ReceiptDatabase(app, "EMAIL").insertReceipt("EMAIL", "5", "Ann", "ann@example.com", null);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so the mail carries the no-location text instead of a map link.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The mail client uses the JVM default trust store, not the HTTPS default factory, so the
        // test keystore is named through these properties.
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // SMTP with TLS from the first byte on port 465.
        serve(465, smtp);

        FakeWatch watch = new FakeWatch().connect();
        watch.notify(FakeWatch.uuid(0xffa3), 3);
        // Sending is asynchronous; callers wait on the server log or on the notification.
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void sosByMailReachesTheSmtpServerAndNotifies() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = sosByMail();
        // Notification 119 is the one posted when the mail is sent.
        waitFor(() -> shadowOf(nm).getNotification(119));

        assertNotNull(shadowOf(nm).getNotification(119));
        String mail = received.toString();
        // The server saw the recipient, the localized subject and the no-location text.
        assertTrue(mail, mail.contains("RCPT TO:<ann@example.com>"));
        assertTrue(mail, mail.contains("Subject: " + app.getString(R.string.sos_message_subject)));
        assertTrue(mail, mail.contains(app.getString(R.string.service_no_location_found)));
    }

    @Test
    public void aMailTheServerRefusesIsNotNotifiedAsSent() throws Exception {
        // The server now answers the mail body with a refusal.
        dataReply = "554 refused";
        NotificationManager nm = sosByMail();
        // `waitFor` stops on non-null, so this returns null until the client has sent QUIT.
        waitFor(() -> received.indexOf("QUIT") < 0 ? null : received);
        // Runs pending main-looper work, so a success notification, had one been queued, would be
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.toString(), received.toString().contains("RCPT TO:<ann@example.com>"));
        // The mail got as far as RCPT, but because the server refused it, no "sent" notification
        // appears.
        assertNull(shadowOf(nm).getNotification(119));
    }
}
