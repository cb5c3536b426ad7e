/*
 * Robolectric tests of QuickDialConfirmActivity, launched with contact_id and phone_number extras.
 * It shows an alert naming the quick-dial slot and either starts a call to the number when OK is
 * pressed or closes itself after six seconds without an answer.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class QuickDialConfirmActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own app from
     * FakeWatch.freshApp.
     */
    private final MyApplication app = FakeWatch.freshApp();

    private QuickDialConfirmActivity open() {
        Intent intent = new Intent(app, QuickDialConfirmActivity.class)
                .putExtra("contact_id", 2).putExtra("phone_number", "0912345678");
        return Robolectric.buildActivity(QuickDialConfirmActivity.class, intent).setup().get();
    }

    @Test
    public void okCallsTheQuickDialNumber() {
        // Granted only in this test; the timeout test leaves CALL_PHONE ungranted.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        QuickDialConfirmActivity activity = open();
        // The message is qd_confirm_message formatted with the contact_id, 2.
        assertEquals(app.getString(R.string.qd_confirm_message, 2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FakeWatch.idle(0);

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI is built from the phone_number extra.
        assertEquals("tel:0912345678", call.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unansweredDialogClosesAfterSixSecondsWithoutCalling() {
        QuickDialConfirmActivity activity = open();
        // 5900 ms keeps the activity open; the next 100 ms reaches 6000 ms, which closes the
        // dialog and finishes the activity without starting a call.
        FakeWatch.idle(5900);
        assertFalse(activity.isFinishing());

        FakeWatch.idle(100);

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
