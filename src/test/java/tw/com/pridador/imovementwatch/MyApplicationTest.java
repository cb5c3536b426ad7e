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
        app.setSendPending(true);
        app.setRetryPending(true);
        app.setWatchdogArmed(true);
        app.setLowPowerMode(true);
        idleSeconds(30);
        app.setSendPending(true);
        idleSeconds(30);
        assertTrue(app.getSendPending());
        assertFalse(app.getRetryPending() || app.getWatchdogArmed() || app.getLowPowerMode());
        idleSeconds(30);
        assertFalse(app.getSendPending());

        // false cancels the countdown at once.
        app.setWatchdogArmed(true);
        app.setWatchdogArmed(false);
        assertFalse(app.getWatchdogArmed());
    }

    @Test
    public void appCountsAsConnectedWhileAnyOfItsActivitiesIsStarted() {
        MyApplication app = FakeWatch.freshApp();
        ActivityController<PreferencesActivity> first = Robolectric.buildActivity(PreferencesActivity.class).setup();
        ActivityController<PreferencesActivity> second = Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertTrue(app.getConnected());
        first.pause().stop();
        assertTrue(app.getConnected());
        second.pause().stop();
        assertFalse(app.getConnected());
        first.start();
        assertTrue(app.getConnected());
    }
}
