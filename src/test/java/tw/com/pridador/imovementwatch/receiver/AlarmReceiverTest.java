/*
 * Tests alarms tied to the watch link. Connecting arms an hourly alarm and a nightly alarm, both
 * RTC_WAKEUP. Firing the hourly one reads the watch's 0xffa2 characteristic into today's
 * `BreakReminder.hourLevels`, and disconnecting cancels both alarms. A half-hour alarm re-arms
 * itself on each broadcast, closes and replaces a GATT link that is not connected, and leaves a
 * connected link alone. The `alarm` helper finds a scheduled alarm by the action of its saved
 * intent.
 */
package tw.com.pridador.imovementwatch.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.data.BreakReminder;
import app.data.BreakReminderAlarm;
import app.data.BreakReminderDao;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private static final String HALF_HOUR = "ACTION_ALARM_PER_HalfHour";

    /**
     * Returns the first scheduled alarm whose `PendingIntent` holds the given action, or null if
     * there is none, which is how cancellation is checked.
     */
    private static ScheduledAlarm alarm(String action) {
        AlarmManager manager = (AlarmManager) MyApplication.instance.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theHourlyBreakAlarmOfAConnectedWatchReadsItsScheduleIntoTodaysRecord() throws Exception {
        FakeWatch watch = new FakeWatch().connect();
        // Expected first hourly trigger: the next top of the hour, such as 14:37:12 becoming
        // 15:00:00.000. Adding to HOUR_OF_DAY rolls the date over after 23:00.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.HOUR_OF_DAY, 1);
        ScheduledAlarm hourly = alarm(BreakReminderAlarm.hourlyAction);
        assertEquals(AlarmManager.RTC_WAKEUP, hourly.type);
        assertEquals(next.getTimeInMillis(), hourly.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
        // The nightly alarm is at 23:59:00.000 on the date held in `next`, repeating daily.
        next.set(Calendar.HOUR_OF_DAY, 23);
        next.set(Calendar.MINUTE, 59);
        ScheduledAlarm nightly = alarm(BreakReminderAlarm.clockAction);
        assertEquals(AlarmManager.RTC_WAKEUP, nightly.type);
        assertEquals(next.getTimeInMillis(), nightly.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, nightly.interval);

        // Bytes the fake watch returns when the hourly alarm reads 0xffa2.
        watch.reads.put(FakeWatch.uuid(0xffa2), new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, 0});
        hourly.operation.send();
        // Lets the alarm's read complete and its result be stored.
        FakeWatch.idle(1000);

        Calendar midnight = Calendar.getInstance();
        int now = midnight.get(Calendar.HOUR_OF_DAY);
        // 2: the default quiet hours 21:00-08:00; 9: hours still to come
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        BreakReminderDao dao = new BreakReminderDao(MyApplication.instance);
        BreakReminder today = dao.findReminder(midnight.getTimeInMillis());
        dao.database.close();
        for (int h = 0; h < 24; h++) {
            // For example, run at 14:xx (now = 14): hour 5 gives 2, hour 10 gives 1, hour 14 gives
            // 1, hour 15 gives 9, and hour 22 gives 2.
            assertEquals("hour " + h, h < 8 || h >= 21 ? 2 : h <= now ? 1 : 9, today.hourLevels[h]);
        }

        watch.disconnect();
        // Disconnecting removes both alarms.
        assertNull(alarm(BreakReminderAlarm.hourlyAction));
        assertNull(alarm(BreakReminderAlarm.clockAction));
    }

    @Test
    public void theHalfHourAlarmReArmsItselfAndReopensALinkThatIsNotUp() {
        // `start` opens a link without completing the connection, so the link counts as not up.
        FakeWatch watch = new FakeWatch().start();
        BluetoothGatt stale = watch.gatt;
        MyApplication app = (MyApplication) MyApplication.instance;

        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction(HALF_HOUR));
        FakeWatch.idle(0);
        ScheduledAlarm next = alarm(HALF_HOUR);
        assertEquals(AlarmManager.RTC_WAKEUP, next.type);
        // The next half-hour alarm is scheduled 30 minutes after the broadcast was handled, so its
        // time must fall between 30 minutes after `before` and 30 minutes after now.
        assertTrue(next.triggerAtTime >= before + AlarmManager.INTERVAL_HALF_HOUR
                && next.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR);
        // The old link is closed and a new GATT object takes its place.
        assertTrue(shadowOf(stale).isClosed());
        assertNotSame(stale, watch.gatt);

        // once connected, the alarm leaves the link alone
        watch.connect();
        BluetoothGatt live = watch.gatt;
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction(HALF_HOUR));
        FakeWatch.idle(0);
        assertSame(live, watch.gatt);
        assertFalse(shadowOf(live).isClosed());
    }
}
