/*
 * Exercises the quick-dial contacts screen and the call confirmation under Robolectric. The first
 * test seeds one stored contact and a fake contacts provider that returns one phone row. It then
 * checks that the screen pads to three slots, that a picked phone fills the first empty slot, that
 * a drag and a delete rewrite the store, and that a tapped slot gets its own pick. The second test
 * confirms the dial dialog and checks the call intent that follows.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.QuickDialContact;
import app.data.QuickDialStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.FakeContactsProvider;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.PreferencesActivity;
import tw.com.pridador.imovementwatch.QuickDialConfirmActivity;
import tw.com.pridador.imovementwatch.R;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @Before
    public void freshStores() {
        // Resets the app's static handles and drops any open database, so the stores created below
        // start from this test's application.
        FakeWatch.freshApp();
    }

    private static List<QuickDialContact> stored() {
        return new QuickDialStore(RuntimeEnvironment.getApplication()).getEntries();
    }

    private static View row(ListView list, int position) {
        // ListView children are only the visible rows, so the adapter position is shifted by the
        // first visible one; with no scrolling, the child index equals the position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void padsToThreeSlotsFillsAnEmptyOneDragsAndClears() {
        // One contact at priority 1 leaves slots 2 and 3 empty.
        new QuickDialStore(RuntimeEnvironment.getApplication()).insertEntry(1, "7", "Ann", "111", null);
        FakeContactsProvider.install(uri -> {
            // The fake provider answers with this one row whatever the URI, so each pick below
            // resolves to Bob.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1", "photo_id", "photo_uri"});
            c.addRow(new Object[]{"8", "Bob", "222", null, null});
            return c;
        });
        ActivityController<PreferencesActivity> ctl = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent().putExtra("ref_key", "quick_dial")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ContactsFragment f = (ContactsFragment) ctl.get().getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = f.getView().findViewById(R.id.listViewContract);
        // The single stored contact is padded to three rows, and the padding is written to the
        // store as well.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, stored().size());

        // add: the picked phone fills the first empty slot
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_contact));
        Intent pick = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Pausing before the result and resuming after it mirrors coming back from the picker
        // activity.
        ctl.pause();
        f.onActivityResult(99, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/8")));
        ctl.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the first empty slot, because Ann holds index 0.
        assertEquals("Bob", stored().get(1).contractName);
        assertEquals("222", ((TextView) row(list, 1).findViewById(R.id.ItemNumber)).getText().toString());

        // drag the first slot by its handle onto the third
        f.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit_contact));
        shadowOf(Looper.getMainLooper()).idle();
        View handle = row(list, 0).findViewById(R.id.ItemDragSortingHandle);
        int[] at = new int[2], listAt = new int[2];
        handle.getLocationOnScreen(at);
        list.getLocationOnScreen(listAt);
        int x = at[0] - listAt[0] + handle.getWidth() / 2, y = at[1] - listAt[1] + handle.getHeight() / 2;
        int yTo = row(list, 2).getTop() + row(list, 2).getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, yTo, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, yTo, 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<QuickDialContact> now = stored();
        assertEquals("Bob", now.get(0).contractName);
        assertEquals("Ann", now.get(2).contractName);
        // Ann, dropped on the third slot, takes priority 3, so priority follows the slot's 1-based
        // position.
        assertEquals(3, now.get(2).priority);
        assertEquals("Ann", ((TextView) row(list, 2).findViewById(R.id.ItemName)).getText().toString());

        // the delete icon clears the slot and keeps the row
        row(list, 0).findViewById(R.id.ItemDeleteImage).performClick();
        now = stored();
        assertEquals(3, now.size());
        assertEquals("", now.get(0).contractName);
        assertEquals("", now.get(0).contractId);

        // tapping a slot picks a phone for that slot
        list.performItemClick(row(list, 2), 2, 2);
        // The request code from the tap is passed back, so the result fills the tapped slot rather
        // than the first empty one.
        int request = shadowOf(ctl.get()).getNextStartedActivityForResult().requestCode;
        ctl.pause();
        f.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/8")));
        ctl.resume();
        now = stored();
        assertEquals("Bob", now.get(2).contractName);
        assertEquals(3, now.get(2).priority);
        // Slot 0, cleared above, stays empty even though it is now the first free slot.
        assertEquals("", now.get(0).contractName);
    }

    @Test
    public void confirmingTheQuickDialPlacesTheCall() {
        // CALL_PHONE is granted before the activity starts, since ACTION_CALL requires it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        QuickDialConfirmActivity a = Robolectric.buildActivity(QuickDialConfirmActivity.class,
                new Intent().putExtra("contact_id", 2).putExtra("phone_number", "222")).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:222", call.getDataString());
        // Besides the intent, the application's appDialedCall flag is set and the activity
        // finishes.
        assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).appDialedCall);
        assertTrue(a.isFinishing());
    }
}
