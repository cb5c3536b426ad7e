/*
 * Robolectric tests of ContactsActivity, the list of stored notification contacts for the category
 * given as the intent's data. Contacts are seeded through NotificationContactStore; item clicks,
 * swipes and menu actions then drive the screen. vipCount reads the notification_contacts table
 * directly to check the stored VIP flags. swipe is package-visible so that
 * EmergencyReceiptsActivityTest can reuse it.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.DatabaseHelper;
import app.data.NotificationContactStore;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Before
    public void freshStores() {
        FakeWatch.freshApp();
    }

    /** A swipe to the right over the row at position, as the finger makes it. */
    static void swipe(ListView list, int position) {
        // Child views exist only for visible rows, so the position is shifted by the first visible
        // one; for position 1 with row 0 at the top, child 1 is used.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int y = row.getTop() + row.getHeight() / 2;
        // The down event lands 2 px from the left edge and the up event 10 ms later 2 px from the
        // right edge, both at the row's middle, making a full-width rightward swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, list.getWidth() - 2, y, 0));
        // Idling the main looper runs whatever the swipe handling posted before the test checks
        // the store.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ListView list, int position) {
        // Takes the child at the raw position, so it assumes the list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static int vipCount(int category) {
        // Counts rows with contact_vip = 1 in the given category straight from the database,
        // without going through the screen.
        try (Cursor c = DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).rawQuery(
                "SELECT COUNT(*) FROM notification_contacts WHERE contact_vip = 1 AND contact_category = ?",
                new String[]{String.valueOf(category)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private ContactsActivity start(String mode) {
        // The mode string becomes the intent's data URI; the test passes "0" to show category 0.
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(mode))).setup().get();
        // Lets work posted during setup run before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void listsTheCategoryTogglesVipSwipesAndDeletesAll() {
        NotificationContactStore store = new NotificationContactStore(RuntimeEnvironment.getApplication(), 0);
        for (String name : new String[]{"Ann", "Bob", "Cid", "Dan"})
            store.insertContact(0, 0L, "id" + name, name, null);
        // Eve sits in category 1, so she must not appear in the category-0 list and must survive
        // its delete-all.
        store.insertContact(1, 0L, "idEve", "Eve", null);

        ContactsActivity a = start("0");
        ListView list = a.findViewById(R.id.listViewContract);
        assertEquals(4, list.getAdapter().getCount());


        // A click toggles the flag: the first click makes one VIP and the second clears it.
        click(list, 0);
        assertEquals(1, vipCount(0));
        click(list, 0);
        assertEquals(0, vipCount(0));

        // Clicking all four leaves three VIPs and shows a dialog, so the fourth click is refused.
        for (int i = 0; i < 4; i++)
            click(list, i);
        assertEquals(3, vipCount(0));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // Swiping row 1 deletes that contact, one of the three VIPs, leaving three rows and two
        // VIPs.
        swipe(list, 1);
        assertEquals(3, new NotificationContactStore(a, 0).getCount());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, vipCount(0));

        // Delete-all asks first; the rows of category 0 go only after the positive button.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_all_contact));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new NotificationContactStore(a, 0).getCount());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, new NotificationContactStore(a, 1).getCount());

        // a picked contact joins the list once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FakeContactsProvider.install(uri -> {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "photo_id"});
            c.addRow(new Object[]{"idFay", "Fay", null});
            return c;
        });
        // Picking the same contact twice must add it once; the provider returns Fay for every
        // query.
        for (int i = 0; i < 2; i++) {
            a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_contact));
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/9")));
        }
        assertEquals(1, new NotificationContactStore(a, 0).getCount());
        assertEquals(1, list.getAdapter().getCount());
    }
}
