/*
 * Checks the warranty form, which WarrantyActivity keys on the stored device name, saves through
 * WarrantyDao and sends by mail. Each test writes the device name before building the activity,
 * and setUp gives each test a new app. Sending with a price marks the record saved and disables
 * the form, and a later visit shows the stored choices. The mail test runs a local relay on port
 * 25 that offers STARTTLS. It replaces the default SSLContext, which setUp saves and tearDown
 * restores.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.data.SettingsStore;
import app.data.Warranty;
import app.data.WarrantyDao;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.model.EmergencyHelperTest;

@RunWith(RobolectricTestRunner.class)
public class WarrantyActivityTest {

    /**
     * The default TLS context before any test replaced it.
     */
    private SSLContext savedTls;

    @Before
    public void setUp() throws Exception {
        FakeWatch.freshApp();
        savedTls = SSLContext.getDefault();
    }

    @After
    public void tearDown() {
        SSLContext.setDefault(savedTls);
    }

    @Test
    public void sendStoresTheFormAndLocksItAndTheNextVisitShowsTheStoredCountry() {
        SettingsStore.putString("ref_key_device_name", "G25-0001");
        WarrantyActivity a = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        // After the drain, the first visit has already stored a record for the device.
        shadowOf(Looper.getMainLooper()).idle();
        Warranty first = new WarrantyDao().findWarranty("G25-0001");
        // the phone's locale gives the first record its country and currency
        assertEquals(Locale.getDefault().getCountry(), first.getCountry());
        assertEquals(Currency.getInstance(Locale.getDefault()).getCurrencyCode(), first.getCurrency());
        assertEquals(a.countryNames.get(first.getCountry()), a.countrySpinner.getSelectedItem());
        // The record exists but is not yet marked saved.
        assertFalse(first.saved);

        // Selects Taiwan by looking up its display name in countryNames and finding that name's
        // position in countryList.
        a.countrySpinner.setSelection(a.countryList.indexOf(a.countryNames.get("TW")));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper runs, the currency spinner follows the country.
        assertEquals("TWD", a.currencySpinner.getSelectedItem());
        a.priceEdit.setText("199.50");
        // The menu item is passed in directly, without inflating a menu.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // A successful send disables the price field.
        assertFalse(a.priceEdit.isEnabled());

        Warranty saved = new WarrantyDao().findWarranty("G25-0001");
        assertEquals("TW", saved.getCountry());
        assertEquals("TWD", saved.getCurrency());
        assertEquals(199.5, saved.getPrice(), 0.001);
        assertTrue(saved.saved);
        // There is still one record, so the send updated the first visit's record instead of
        // adding another.
        assertEquals(1, new WarrantyDao().getAllWarranties().size());

        WarrantyActivity again = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The second visit reads back the stored country and currency and keeps the country
        // spinner disabled.
        assertEquals(a.countryNames.get("TW"), again.countrySpinner.getSelectedItem());
        assertEquals("TWD", again.currencySpinner.getSelectedItem());
        assertFalse(again.countrySpinner.isEnabled());
    }

    @Test
    public void anEmptyPriceLeavesTheFormOpenAndUnsaved() {
        SettingsStore.putString("ref_key_device_name", "G25-0001");
        WarrantyActivity a = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        a.priceEdit.setText("");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // The send is refused: the price stays editable and the stored record stays unsaved.
        assertTrue(a.priceEdit.isEnabled());
        assertFalse(new WarrantyDao().findWarranty("G25-0001").saved);
    }

    @Test
    public void aStoredEntryThatCannotBeReadKeepsTheEntriesAfterIt() {
        // The first stored entry has a null device name, and the second belongs to another device
        // with a price of 12.
        new WarrantyDao().saveWarranties(Arrays.asList(new Warranty(null, 0, "TW", "TWD", 0, false, false, 0),
                new Warranty("G25-0002", 0, "TW", "TWD", 12, true, true, 0)));
        SettingsStore.putString("ref_key_device_name", "G25-0001");
        Robolectric.buildActivity(WarrantyActivity.class).setup();
        // Opening the form for G25-0001 keeps the later entry and its price.
        assertEquals(12, new WarrantyDao().findWarranty("G25-0002").getPrice(), 0.001);
        assertEquals(2, new WarrantyDao().getAllWarranties().size());
    }

    @Test
    public void theWarrantyMailLogsInOnlyAfterStartTls() throws Exception {
        // The test TLS context is installed as the JVM default and also serves the relay's side of
        // the handshake.
        SSLContext tls = EmergencyHelperTest.tls();
        SSLContext.setDefault(tls);
        // the relay the warranty mail names, on port 25: it offers STARTTLS and notes each command
        StringBuffer commands = new StringBuffer();
        // Listens on loopback port 25 with a backlog of 1. The timeout makes accept give up after
        // 10 s instead of hanging the test.
        ServerSocket relay = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"));
        relay.setSoTimeout(10000);
        Thread server = new Thread(() -> {
            try (ServerSocket r = relay; Socket plain = r.accept()) {
                // s holds the current socket: the plain one first, then the TLS one. s == plain
                // tells the two EHLO replies apart.
                Socket s = plain;
                s.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                OutputStream out = s.getOutputStream();
                out.write("220 mail1.example\r\n".getBytes());
                for (String line; (line = in.readLine()) != null; ) {
                    // Only the verb is logged, upper-cased, so arguments and credentials stay out
                    // of commands.
                    String cmd = line.split(" ")[0].toUpperCase(Locale.ROOT);
                    commands.append(cmd).append(' ');
                    // EHLO on plain text advertises STARTTLS, and after the upgrade it advertises
                    // only AUTH. Lines starting "250-" continue the reply, and the "250 " line
                    // ends it.
                    String reply = cmd.equals("EHLO") ? (s == plain ? "250-mail1.example\r\n250-STARTTLS\r\n" : "250-mail1.example\r\n") + "250 AUTH LOGIN PLAIN"
                            : cmd.equals("STARTTLS") ? "220 go" : cmd.equals("AUTH") ? "235 ok" : cmd.equals("QUIT") ? "221 bye" : "250 ok";
                    out.write((reply + "\r\n").getBytes());
                    out.flush();
                    if (cmd.equals("STARTTLS")) {
                        // After the 220 reply, the same connection is wrapped as the TLS server
                        // side. autoClose is false, and the reader and writer switch to the
                        // wrapped socket; the handshake happens on the first read.
                        s = tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                        ((SSLSocket) s).setUseClientMode(false);
                        in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                        out = s.getOutputStream();
                    }
                    // The session stops at AUTH, so the log ends with the login.
                    if (cmd.equals("QUIT") || cmd.equals("AUTH")) {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any error is appended to commands, so the failing assertion message shows it.
                commands.append(e);
            }
        });
        server.start();
        new FakeWatch().start();
        SettingsStore.putString("ref_key_device_name", "G25-0001");
        WarrantyActivity a = Robolectric.buildActivity(WarrantyActivity.class).setup().get();
        // Sending the form starts the warranty mail.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // Waits up to 20 s for the relay session to finish.
        server.join(20000);
        // The expected sequence is EHLO, STARTTLS, a second EHLO on the encrypted connection, then
        // AUTH. A login sent before the upgrade would break this prefix.
        assertTrue(commands.toString(), commands.toString().startsWith("EHLO STARTTLS EHLO AUTH"));
    }
}
