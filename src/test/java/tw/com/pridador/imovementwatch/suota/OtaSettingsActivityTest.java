/*
 * Tests OtaSettingsActivity's two controls. The auto-check switch stores its state and, when on,
 * schedules a daily repeating alarm for AlarmReceiver, timed from the last check time; switching
 * it off cancels that alarm. The check-now button, once confirmed in its dialog, starts
 * GetFWInfoIntentService with the stored watch address and FROM false. The daily alarm, delivered
 * to AlarmReceiver, starts the same service with the FETCH action and FROM true.
 */
package tw.com.pridador.imovementwatch.suota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.receiver.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class OtaSettingsActivityTest {

    @Test
    public void switchStoresTheChoiceAndArmsTheDailyCheck() {
        MyApplication app = FakeWatch.freshApp();
        // The last check is at 1000 ms, so the first alarm is due at 1000 + INTERVAL_DAY =
        // 86,401,000 ms.
        SettingsStore.putLong2("ref_key_ota_last_check_time", 1000L);
        OtaSettingsActivity screen = Robolectric.buildActivity(OtaSettingsActivity.class).setup().get();
        CompoundButton autoCheck = screen.findViewById(R.id.ota_auto_check);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertFalse(autoCheck.isChecked());

        autoCheck.performClick();
        assertTrue(SettingsStore.getBoolean("ref_key_ota_auto_check", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(1000L + AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("ACTION_OTA_AUTO_CHECK", shadowOf(alarm.operation).getSavedIntent().getAction());

        autoCheck.performClick();
        // The default of true means this passes only if false was actually stored.
        assertFalse(SettingsStore.getBoolean("ref_key_ota_auto_check", true));
        // Switching off cancels the alarm, leaving none scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void checkNowAndTheDailyAlarmStartTheFirmwareCheck() {
        MyApplication app = FakeWatch.freshApp();
        // The stored address is what the started service must receive.
        SettingsStore.putString("ref_key_device_address", FakeWatch.ADDRESS);
        OtaSettingsActivity screen = Robolectric.buildActivity(OtaSettingsActivity.class).setup().get();
        screen.findViewById(R.id.ota_check_now).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FakeWatch.idle(0);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(GetFWInfoIntentService.class.getName(), check.getComponent().getClassName());
        assertEquals(FakeWatch.ADDRESS, check.getStringExtra("tw.com.pridador.imovementwatch.extra.PARAM1"));
        // The default of true makes this fail unless FROM is present and false.
        assertFalse(check.getBooleanExtra("tw.com.pridador.imovementwatch.extra.FROM", true));

        // The static setter arms the alarm without going through the switch.
        OtaSettingsActivity.setAutoCheck(true);
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        // Delivers the alarm's saved intent straight to the receiver instead of waiting for the
        // alarm to fire.
        new AlarmReceiver().onReceive(app, alarm);
        check = shadowOf(app).getNextStartedService();
        assertEquals("tw.com.pridador.imovementwatch.action.FETCH", check.getAction());
        // FROM true from the alarm matches the silent up-to-date case in
        // GetFWInfoIntentServiceTest.
        assertTrue(check.getBooleanExtra("tw.com.pridador.imovementwatch.extra.FROM", false));
    }
}
