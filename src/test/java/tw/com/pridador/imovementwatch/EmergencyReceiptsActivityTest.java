/*
 * Robolectric test of EmergencyReceiptsActivity, which lists the receipts of the kind named by the
 * intent's data, here SMS. The test seeds one SMS and one EMAIL receipt through ReceiptDatabase
 * and answers contact queries with FakeContactsProvider. It then adds a number picked from a
 * contact and removes a row with ContactsActivityTest.swipe, checking both the store and the list
 * after each step.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.ReceiptDatabase;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class EmergencyReceiptsActivityTest {

    @Before
    public void freshStores() {
        FakeWatch.freshApp();
    }

    @Test
    public void listsTheSmsReceiptsAddsAPickedNumberAndSwipeRemoves() {
        // countReceipts on the store built with "SMS" is expected to count only SMS rows, as the
        // EMAIL check at the end confirms.
        ReceiptDatabase store = new ReceiptDatabase(RuntimeEnvironment.getApplication(), "SMS");
        store.insertReceipt("SMS", "5", "Ann", "+15550001", null);
        store.insertReceipt("EMAIL", "5", "Ann", "ann@example.com", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Queries whose path contains "phones" get two numbers; every other query gets the one
        // contact Bob, with id 8.
        FakeContactsProvider.install(uri -> {
            if (uri.getPath().contains("phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{"data1"});
                c.addRow(new Object[]{"+15550002"});
                c.addRow(new Object[]{"+15550003"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "photo_id"});
            c.addRow(new Object[]{"8", "Bob", null});
            return c;
        });

        EmergencyReceiptsActivity a = Robolectric.buildActivity(EmergencyReceiptsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("SMS"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.listViewContract);
        // Only the SMS receipt is listed; the EMAIL one is left out.
        assertEquals(1, list.getAdapter().getCount());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_contact));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Returning contact 8 from the picker must open a dialog listing that contact's numbers.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/8")));
        ListView numbers = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Position 1 picks the second number, which must be stored and shown as the second row.
        numbers.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, store.countReceipts());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("+15550003", ((TextView) list.getChildAt(1).findViewById(R.id.ItemMailAddress)).getText().toString());

        // Swiping row 0 removes the first SMS receipt only; the EMAIL receipt stays.
        ContactsActivityTest.swipe(list, 0);
        assertEquals(1, store.countReceipts());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new ReceiptDatabase(a, "EMAIL").countReceipts());
    }
}
