/*
 * Robolectric tests of FindPhoneDialogActivity. The first test drives the whole path: a watch
 * notification starts the alarm sound and posts notification 1, the dialog opens from that
 * notification's intent, and its OK button stops both. The second checks that the FP_FINISH
 * broadcast closes the screen. BluetoothLeService.ringtonePlayer is the static player the test
 * checks.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.FakeWatch.uuid;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class FindPhoneDialogActivityTest {

    @Test
    public void okStopsTheAlarmAndRemovesNotificationOne() {
        MyApplication app = FakeWatch.freshApp();
        // The alarm URI is stored as the system alarm sound and given media info with a 1000 ms
        // duration, so the shadow media player can load it.
        Uri alarm = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, alarm.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarm), new ShadowMediaPlayer.MediaInfo(1000, 0));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Value 4 on uuid(0xffa3) must start the player and post notification 1.
        new FakeWatch().connect().notify(uuid(0xffa3), 4);
        assertNotNull(BluetoothLeService.ringtonePlayer);
        // The activity is started with the exact intent saved in the notification's PendingIntent.
        Intent shown = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();

        FindPhoneDialogActivity activity = Robolectric.buildActivity(FindPhoneDialogActivity.class, shown).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the OK click run before the checks.
        FakeWatch.idle(0);

        assertNull(BluetoothLeService.ringtonePlayer);
        assertNull(shadowOf(notifications).getNotification(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockBroadcastClosesTheScreen() {
        MyApplication app = FakeWatch.freshApp();
        FindPhoneDialogActivity activity = Robolectric.buildActivity(FindPhoneDialogActivity.class).setup().get();

        // The broadcast goes through the app, so the screen must have a receiver registered for
        // this action while it runs.
        app.sendBroadcast(new Intent("tw.com.pridador.imovementwatch.FP_FINISH"));
        FakeWatch.idle(0);

        assertTrue(activity.isFinishing());
    }
}
