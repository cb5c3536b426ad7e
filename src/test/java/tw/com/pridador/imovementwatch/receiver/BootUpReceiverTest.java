/*
 * Tests the two unlock-related broadcasts. Boot completion sets the "just unlocked" flag and
 * starts `BluetoothLeService` after 12 s. User-present sets the flag, leaves no notifications
 * posted, broadcasts the FP_FINISH action and clears the flag again within about a second.
 */
package tw.com.pridador.imovementwatch.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.FakeWatch;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

    @Test
    public void bootStartsTheBluetoothServiceTwelveSecondsLater() {
        MyApplication app = FakeWatch.freshApp();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // At 11.9 s nothing has started yet; the next 100 ms reaches 12 s and the service start.
        FakeWatch.idle(11900);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(app.getJustUnlocked());

        FakeWatch.idle(100);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unlockingEndsTheFindPhoneAlertAndAsksForTheWatchAgain() {
        new FakeWatch().start();
        MyApplication app = (MyApplication) MyApplication.instance;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification whose removal shows that the unlock clears posted notifications.
        notifications.notify(1, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_alert).build());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        FakeWatch.idle(0);
        assertTrue(app.getJustUnlocked());
        assertEquals(0, shadowOf(notifications).size());
        // FP_FINISH is sent as an app broadcast, looked up among everything the app broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "tw.com.pridador.imovementwatch.FP_FINISH".equals(i.getAction())));
        // The flag is reset by delayed work, which has run by 1.1 s.
        FakeWatch.idle(1100);
        assertFalse(app.getJustUnlocked());
    }
}
