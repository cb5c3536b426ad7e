/*
 * Robolectric tests of two pieces of state in MyApplication: four call-alert flags that clear
 * themselves one minute after being set, and a foreground state kept while any of its activities
 * is started. Time is moved forward by idling the main looper through idleSeconds, so the
 * countdowns run without real waiting.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private static void idleSeconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void alertCooldownFlagsClearAfterOneMinuteAndSettingAgainRestartsIt() {
        MyApplication app = FakeWatch.freshApp();
        app.setWeChatCallAlerted(true);
        app.setLineCallAlerted(true);
        app.setWhatsAppCallAlerted(true);
        app.setTelegramCallAlerted(true);
        idleSeconds(30);
        // Setting a flag again restarts only its own minute: at 60 s the other three have cleared,
        // while this one stays set until 90 s.
        app.setWeChatCallAlerted(true);
        idleSeconds(30);
        assertTrue(app.getWeChatCallAlerted());
        assertFalse(app.getLineCallAlerted() || app.getWhatsAppCallAlerted()
                || app.getTelegramCallAlerted());
        idleSeconds(30);
        assertFalse(app.getWeChatCallAlerted());

        // false cancels the countdown at once.
        app.setWhatsAppCallAlerted(true);
        app.setWhatsAppCallAlerted(false);
        assertFalse(app.getWhatsAppCallAlerted());
    }

    @Test
    public void appCountsAsConnectedWhileAnyOfItsActivitiesIsStarted() {
        MyApplication app = FakeWatch.freshApp();
        ActivityController<PreferencesActivity> first = Robolectric.buildActivity(PreferencesActivity.class).setup();
        ActivityController<PreferencesActivity> second = Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertTrue(app.isInForeground());
        // The app leaves the foreground only when the last started activity stops, and returns as
        // soon as one starts again.
        first.pause().stop();
        assertTrue(app.isInForeground());
        second.pause().stop();
        assertFalse(app.isInForeground());
        first.start();
        assertTrue(app.isInForeground());
    }
}
