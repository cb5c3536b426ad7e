/*
 * Tests forwarding of chat and app-call notifications to the watch. `post` hands a
 * `StatusBarNotification` to the listener, idles, counts the writes to 0x2a06 and clears the write
 * log, so each call returns only the alerts it caused. The settings switches gate forwarding.
 * Messages in the same group chat are throttled per group. A group name given only as styled
 * subtext still alerts. An app call sets a flag that swallows the one "Missed Call" message that
 * follows.
 */
package tw.com.pridador.imovementwatch.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.FakeWatch.uuid;

import android.app.Notification;
import android.graphics.Typeface;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;

/** Chats and app calls forwarded to the watch: each alert is a write to the immediate-alert level 2a06. */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationListenerServiceTest {
    private FakeWatch watch;
    private MyApplication app;
    private MyNotificationListenerService listener;

    @Before
    public void setUp() {
        watch = new FakeWatch().connect();
        app = (MyApplication) MyApplication.instance;
        // Static field set before the service is built, so the listener can reach the app.
        MyNotificationListenerService.myApplication = app;
        listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
    }

    /**
     * Builds a chat notification with the given category, group, ticker and title, and a fixed
     * text.
     */
    private int post(String pack, String category, String group, String ticker, String title) {
        return post(pack, new Notification.Builder(app, "chat").setCategory(category).setGroup(group)
                .setTicker(ticker).setContentTitle(title).setContentText("hi").build());
    }

    private int post(String pack, Notification n) {
        listener.onNotificationPosted(new StatusBarNotification(pack, pack, 1, null, 0, 0, 0, n,
                Process.myUserHandle(), System.currentTimeMillis()));
        FakeWatch.idle(0);
        int alerts = 0;
        // Counts only writes to 0x2a06; writes to other characteristics are ignored.
        for (java.util.Map.Entry<java.util.UUID, byte[]> w : watch.writes) {
            alerts += w.getKey().equals(uuid(0x2a06)) ? 1 : 0;
        }
        // Clearing the log keeps counts from adding up across calls.
        watch.writes.clear();
        return alerts;
    }

    @Test
    public void chatMessageReachesTheWatchOnlyWithItsSwitchesOn() {
        // With default settings and no switches on, nothing reaches the watch.
        assertEquals(0, post("org.telegram.messenger", "msg", null, "Ann: hi", "Ann"));
        // Both switches must be on; turning off the app-message switch alone stops alerts again.
        SettingsStore.putBoolean("ref_key_notify_sms_enabled", true);
        SettingsStore.putBoolean("ref_key_app_msg_enabled", true);
        assertEquals(1, post("org.telegram.messenger", "msg", null, "Ann: hi", "Ann"));
        SettingsStore.putBoolean("ref_key_app_msg_enabled", false);
        assertEquals(0, post("org.telegram.messenger", "msg", null, "Ann: hi", "Ann"));
    }

    @Test
    public void groupChatAlertsOnceIn29Minutes() {
        SettingsStore.putBoolean("ref_key_notify_sms_enabled", true);
        SettingsStore.putBoolean("ref_key_app_msg_enabled", true);
        // The first message in group "Family" alerts and a second in the same group right after
        // does not; a different group, "Work", alerts, and so does a ticker with no "@ group"
        // part.
        assertEquals(1, post("com.whatsapp", null, "group_messages", "Ann @ Family", "Ann"));
        assertEquals(0, post("com.whatsapp", null, "group_messages", "Bob @ Family", "Bob"));
        assertEquals(1, post("com.whatsapp", null, "group_messages", "Bob @ Work", "Bob"));
        assertEquals(1, post("com.whatsapp", null, "group_messages", "Bob", "Bob"));
    }

    @Test
    public void groupChatWhoseGroupNameIsStyledAlerts() {
        SettingsStore.putBoolean("ref_key_notify_sms_enabled", true);
        SettingsStore.putBoolean("ref_key_app_msg_enabled", true);
        // The group name appears only as bold subtext.
        SpannableString team = new SpannableString("Team");
        team.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        assertEquals(1, post("jp.naver.line.android", new Notification.Builder(app, "chat").setGroup("MESSAGE")
                .setContentTitle("Ann").setContentText("hi").setSubText(team).build()));
    }

    @Test
    public void appCallAlertsOnceAndTheFollowingMissedCallIsSkipped() {
        SettingsStore.putBoolean("ref_key_notify_incoming_call_enabled", true);
        SettingsStore.putBoolean("ref_key_line_calls_enabled", true);
        // The call alerts once and sets the call-alerted flag. The next "Missed Call" message
        // clears the flag without alerting, and the one after that alerts like any other message.
        assertEquals(1, post("org.telegram.messenger", "call", null, null, "Ann"));
        assertTrue(app.getTelegramCallAlerted());
        assertEquals(0, post("org.telegram.messenger", "msg", null, "Missed Call", "Ann"));
        assertFalse(app.getTelegramCallAlerted());
        assertEquals(1, post("org.telegram.messenger", "msg", null, "Missed Call", "Ann"));
    }
}
