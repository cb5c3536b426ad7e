/*
 * Handles calendar reminders three ways: a one-shot alarm broadcast to AlarmReceiver about 4.5 s
 * ahead, a JobScheduler job run by JobSchedulerService when calendar content changes, and a query
 * for the next reminder fire time within the coming week. Each cancel method rebuilds the same
 * intent or job id as its set counterpart, so each pair must stay in step.
 */
package app.data;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.receiver.AlarmReceiver;
import tw.com.pridador.imovementwatch.receiver.JobSchedulerService;

public class ReminderScheduler {

	/**
	 * Shared by set and cancel. PendingIntent matching needs the same request code and action, so
	 * changing either between the two calls leaves the old alarm live.
	 */
	public static int requestCode;
	public static String calendarAlarmAction = "ACTION_CALENDAR_ALARM_DELAYED";

	 public  static void cancelCalendarAlarm() {
		Context context = MyApplication.instance;
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(calendarAlarmAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);
	}
	/**
	 * set calendar alarm to delay 4.5 seconds
	 */
	 public  static void setCalendarAlarm() {
		Context context = MyApplication.instance;
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(calendarAlarmAction);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		long interval = System.currentTimeMillis() + 4500;
		// RTC does not wake the device, so while it sleeps the broadcast waits until it next
		// wakes.
		alarmMgr.set(AlarmManager.RTC,interval,pendingIntent);
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static void scheduleCalendarJob() {
		Context context = MyApplication.instance;
		Uri calendarUri = Uri.parse("content://com.android.calendar/");
		ComponentName serviceComponent = new ComponentName(context.getPackageName(), JobSchedulerService.class.getName());
		// Job id 0 is the key that cancelCalendarJob uses to cancel this job.
		JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
		JobInfo.TriggerContentUri calendarTriggerUri = new JobInfo.TriggerContentUri(
				CalendarContract.CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS
		);
		// The descendant flag fires the job for changes under any calendar path, such as a single
		// event row; the second trigger below watches only the authority root.
		builder.addTriggerContentUri(calendarTriggerUri);

		JobInfo.TriggerContentUri contentTriggerUri = new JobInfo.TriggerContentUri(calendarUri,0);
		builder.addTriggerContentUri(contentTriggerUri);
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.schedule(builder.build());
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static void cancelCalendarJob() {
		JobScheduler jobScheduler = (JobScheduler)MyApplication.instance.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.cancel(0);
	}

	/**
	 * Returns the earliest future reminder time in epoch ms, or 0 when calendar permission is
	 * missing or no pending reminder exists.
	 */
	public static long getEarliestReminderTime(Context context) {

		long dtUpToDate = 0;

		if (!app.util.AppUtils.hasPermission(context, android.Manifest.permission.READ_CALENDAR))
			return dtUpToDate;

		Calendar dateFilterFrom = Calendar.getInstance();
		dateFilterFrom.set(Calendar.HOUR_OF_DAY, 0);
		dateFilterFrom.set(Calendar.MINUTE, 0);
		dateFilterFrom.set(Calendar.SECOND, 0);
		dateFilterFrom.set(Calendar.MILLISECOND, 0);

		Calendar dateFilterTo = Calendar.getInstance();
		// The window runs from today's local midnight to the current time plus seven days, not to
		// a midnight.
		dateFilterTo.add(Calendar.DATE, 7);

		final String[] INSTANCE_PROJECTION = new String[] {
				CalendarContract.Instances.EVENT_ID,      // 0
				CalendarContract.Instances.BEGIN,         // 1
				CalendarContract.Instances.ALL_DAY        // 2
		};

		String dateFilterClause = CalendarContract.Instances.BEGIN + " >= "
				+ dateFilterFrom.getTimeInMillis() + " AND "
				+ CalendarContract.Instances.BEGIN + " < "
				+ dateFilterTo.getTimeInMillis();

		String sortBy = CalendarContract.Instances.BEGIN;

		// Construct the query with the desired date range.
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		// Appending begin and end to the Instances URI makes the provider expand recurring events
		// into single instances within that range.
		ContentUris.appendId(builder, dateFilterFrom.getTimeInMillis());
		ContentUris.appendId(builder, dateFilterTo.getTimeInMillis());

		// Submit the query
		Cursor cursor =  context.getContentResolver().query(builder.build(), INSTANCE_PROJECTION, dateFilterClause, null, sortBy);
		if (cursor != null) {

			if (cursor.getCount() > 0) {

				// check each event in week
				while (cursor.moveToNext()) {

					long event_id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
					long begin = cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN));
					boolean allDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY))==1;

					// All-day instances begin at UTC midnight, and subtracting the local offset
					// moves them to local midnight. For example, in UTC+8 the offset of 28800000
					// ms shifts 00:00 UTC to 16:00 UTC the day before, which is 00:00 local.
					if (allDay) {
						TimeZone tz = TimeZone.getDefault();
						int offset = tz.getOffset(begin);
						begin -= offset;
					}

					// check reminders in an event
					String selection = CalendarContract.Reminders.EVENT_ID + "=" + event_id;
					Cursor remindersCursor = context.getContentResolver().query(
							CalendarContract.Reminders.CONTENT_URI,
							new String[] {CalendarContract.Reminders.MINUTES},
							selection, null,CalendarContract.Reminders.MINUTES + " desc");

					while (remindersCursor.moveToNext()) {

						// Reminder minutes count back from the start: a 10:00 instance with a
						// 15-minute reminder fires at 09:45.
						long delta = remindersCursor.getLong(0) * 60 * 1000L;
						long fireTime = begin - delta;  // the real time when reminder should fire

						if (fireTime <= System.currentTimeMillis()) // already fired
							continue;

						// Keeps the minimum over all instances. Reminders already past are
						// skipped, so the 0 sentinel only changes once a future time is found.
						if (dtUpToDate == 0 || dtUpToDate > fireTime)
							dtUpToDate = fireTime;

					}

					remindersCursor.close();
				}

			}

			cursor.close();

		}

		Log.d("CalendarHelper", "dtUpToDate:" + new Date(dtUpToDate));

		return dtUpToDate;
	}
}
