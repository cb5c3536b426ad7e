/*
 * Tests call and SMS alerts from listed contacts. A fake contacts provider maps phone numbers to
 * contact ids, and `NotificationContactStore` lists contact 7 in store 0 and contact 8 in store 1.
 * Phone-state and SMS_RECEIVED broadcasts are sent, and alerts are counted as writes to 0x2a06.
 * Contact 7 alerts on a ringing call and contact 8 on an SMS. An unlisted number, or a contact
 * listed only in the other store, gives no alert.
 */
package tw.com.pridador.imovementwatch.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.NotificationContactStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.FakeContactsProvider;

/** An incoming call or SMS from a listed contact makes the watch alert; anyone else does not. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallReceiverTest {
    private static final UUID ALERT = FakeWatch.uuid(0x2a06);
    private FakeWatch watch;
    private Context app;

    @Before
    public void setUp() {
        app = FakeWatch.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // the phone's contacts: +15550001 is contact 7, +15550002 is contact 8
        FakeContactsProvider.install(uri -> {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            if (uri.getLastPathSegment().endsWith("0001")) c.addRow(new Object[]{"7"});
            if (uri.getLastPathSegment().endsWith("0002")) c.addRow(new Object[]{"8"});
            return c;
        });
        // The store number decides the kind of alert: store 0's contact alerts only on calls and
        // store 1's only on SMS.
        new NotificationContactStore(app, 0).insertContact(0, 0L, "7", "Ann", null);
        new NotificationContactStore(app, 1).insertContact(1, 0L, "8", "Bob", null);
        watch = new FakeWatch().connect();
    }

    /**
     * The write log is never cleared here, so tests compare against a count taken before the
     * action.
     */
    private int alerts() {
        int n = 0;
        for (java.util.Map.Entry<UUID, byte[]> w : watch.writes)
            if (w.getKey().equals(ALERT)) n++;
        return n;
    }

    private void call(String state, String number) {
        // The telephony shadow is given the same state and number as the broadcast extras, so the
        // app sees one consistent state whichever source it reads.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(
                TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE, number);
        // Each broadcast is followed by a 100 ms idle so the receiver's work completes before
        // counting.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        FakeWatch.idle(100);
    }

    /** A one-part SMS-DELIVER PDU from +1555000n saying "h". */
    private void sms(int n) {
        byte[] pdu = {0x00, 0x04, 0x08, (byte) 0x91, 0x51, 0x55, 0x00, (byte) (n << 4), 0x00, 0x00,
                0x52, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00, 0x01, 0x68};
        // The PDU goes in the "pdus" extra as an Object array with format "3gpp", the shape the
        // platform's SMS_RECEIVED broadcast uses.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        FakeWatch.idle(100);
    }

    @Test
    public void ringingFromAListedCallerAlertsTheWatch() {
        int before = alerts();
        // The ringing call from contact 7 gives one alert.
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550001");
        assertEquals(before + 1, alerts());

        // Going back to IDLE between calls makes each ringing state a new call; neither the
        // unlisted number nor contact 8 adds an alert.
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550009");
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        // listed for messages only, so a call from it gives no alert either
        call(TelephonyManager.EXTRA_STATE_RINGING, "+15550002");
        assertEquals(before + 1, alerts());
    }

    @Test
    public void smsFromAListedSenderAlertsTheWatch() {
        int before = alerts();
        // An SMS from contact 8 alerts once. An SMS from contact 7, listed for calls only, and one
        // from an unlisted number add none.
        sms(2);
        assertEquals(before + 1, alerts());
        sms(1);
        sms(9);
        assertEquals(before + 1, alerts());
    }
}
