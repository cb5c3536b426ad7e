/*
 * Robolectric tests for ReminderScheduler and JobSchedulerService, with calendar data served by
 * FakeCalendar under the com.android.calendar authority. A provider-change broadcast should arm an
 * RTC alarm about 4.5 seconds later, and firing that alarm should write the next reminder's time
 * and weekday to the FakeWatch. The calendar job should arm the same alarm and reschedule itself
 * for calendar content changes. An all-day event should be read as local midnight, and nothing
 * should be found without READ_CALENDAR. calendarAlarm() finds the armed alarm by the action of
 * its PendingIntent's intent.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.receiver.JobSchedulerService;

@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {

    /** The calendar provider: one event instance (id 7) and its reminders, in minutes before it begins. */
    public static class FakeCalendar extends ContentProvider {
        /**
         * These are static so each test can set them before the scheduler queries the provider
         * instance Robolectric creates.
         */
        static long begin;
        static boolean allDay;
        static long[] minutes;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Paths under /instances return the single event row: id 7, its begin time and the
            // all-day flag as 1 or 0. The values are placed in the order of the projection the
            // scheduler passes.
            if (uri.getPath().startsWith("/instances")) {
                cursor.addRow(new Object[] {7L, begin, allDay ? 1 : 0});
            } else if (selection.equals(CalendarContract.Reminders.EVENT_ID + "=7")) {
                for (long m : minutes) {
                    cursor.addRow(new Object[] {m});
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MyApplication app;

    @Before
    public void calendar() {
        app = FakeWatch.freshApp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(FakeCalendar.class, "com.android.calendar");
        // allDay is reset because the third test sets it, while begin and minutes are set by each
        // test that uses them.
        FakeCalendar.allDay = false;
    }

    private ScheduledAlarm calendarAlarm() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Other alarms may be scheduled as well, so the match is on the saved intent's action;
            // the method returns null when none matches.
            if (ReminderScheduler.calendarAlarmAction.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void aCalendarChangeSendsTheNextReminderToTheWatchAfterTheDelay() throws Exception {
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.HOUR_OF_DAY, 3);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        FakeCalendar.begin = begin.getTimeInMillis();
        // 240 minutes before has passed already; 100 minutes before is the next one to fire
        FakeCalendar.minutes = new long[] {240, 100, 10};
        SettingsStore.putBoolean("ref_key_notify_planner_enabled", true);
        FakeWatch watch = new FakeWatch().connect();
        // Clears the writes made while connecting, so only writes caused by the broadcast remain.
        watch.writes.clear();

        long before = System.currentTimeMillis();
        // Robolectric registers manifest receivers by action only, so the provider's data URI is left off
        app.sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED));
        FakeWatch.idle(0);
        ScheduledAlarm alarm = calendarAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.type);
        // The trigger must be 4.5 s after the broadcast, bounded by the time before sending and
        // the time after idling.
        assertTrue(alarm.triggerAtTime >= before + 4500 && alarm.triggerAtTime <= System.currentTimeMillis() + 4500);

        // Fires the alarm's PendingIntent directly, then idles so the resulting work and the watch
        // writes run.
        alarm.operation.send();
        FakeWatch.idle(1000);
        Calendar fire = (Calendar) begin.clone();
        fire.add(Calendar.MINUTE, -100);
        // The fire time as seconds since midnight, sent little-endian in three bytes with a zero
        // fourth byte. For example, 13:20 is 48000 = 0xBB80, sent as 0x80, 0xBB, 0x00, 0x00.
        int seconds = fire.get(Calendar.HOUR_OF_DAY) * 3600 + fire.get(Calendar.MINUTE) * 60;
        assertArrayEquals(new byte[] {(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), 0},
                watch.lastWrite(FakeWatch.uuid(0xfff8)));
        // Weekdays are numbered Monday 1 to Sunday 7, and the byte sets bit 0 plus that weekday's
        // bit. Wednesday is 3, which gives 1 | 8 = 9.
        int week = fire.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : fire.get(Calendar.DAY_OF_WEEK) - 1;
        assertArrayEquals(new byte[] {(byte) (1 | 1 << week)}, watch.lastWrite(FakeWatch.uuid(0xfff9)));
    }

    @Test
    public void theCalendarJobArmsTheAlarmAndSchedulesItselfAgain() {
        // JobParameters has no public constructor, so it is built by reflection with null, zero
        // and false arguments, listed in the order of the platform constructor's parameters.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(android.os.PersistableBundle.class, null),
                ClassParameter.from(android.os.Bundle.class, null), ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(params);

        assertNotNull(calendarAlarm());
        // Job id 0 is the job the service schedules for itself again.
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        JobInfo.TriggerContentUri[] triggers = job.getTriggerContentUris();
        // The job is triggered by changes anywhere under the calendar content URI, including
        // descendants.
        assertEquals(CalendarContract.CONTENT_URI, triggers[0].getUri());
        assertEquals(JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS, triggers[0].getFlags());

        // Cancelling removes the alarm, so the lookup now returns null.
        ReminderScheduler.cancelCalendarAlarm();
        assertEquals(null, calendarAlarm());
    }

    @Test
    public void anAllDayEventBeginsAtLocalMidnightAndNoCalendarPermissionFindsNothing() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Taipei is UTC+8 with no daylight saving, so local midnight is always 8 hours before
            // UTC midnight.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            day.add(Calendar.DATE, 2);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // The all-day event is given UTC midnight as its begin, and the scheduler is expected
            // to treat it as midnight in the local zone.
            FakeCalendar.begin = day.getTimeInMillis();
            FakeCalendar.allDay = true;
            FakeCalendar.minutes = new long[] {15};
            // UTC midnight of the day minus 8 h is local Taipei midnight, and subtracting the
            // 15-minute reminder gives the expected time.
            long expected = day.getTimeInMillis() - 8 * 3600_000L - 15 * 60_000L;
            assertEquals(expected, ReminderScheduler.getEarliestReminderTime(app));

            // Without the permission the earliest time is 0, meaning no reminder was found.
            shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
            assertEquals(0, ReminderScheduler.getEarliestReminderTime(app));
        } finally {
            // Restores the default zone so later tests do not run in the Taipei zone.
            TimeZone.setDefault(zone);
        }
    }
}
