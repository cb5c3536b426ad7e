/*
 * Schedules and cancels a one-shot, exact wake-up broadcast to AlarmReceiver half an hour ahead.
 * Both methods build the same action and request code. That way the PendingIntent built in cancel
 * matches the scheduled one, and the alarm is removed.
 */
package app.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import tw.com.pridador.imovementwatch.receiver.AlarmReceiver;

public class AlarmScheduler {

	/**
	 * Shared by schedule and cancel; if it changed between the two calls, the cancel would no
	 * longer match the scheduled alarm.
	 */
	public static int requestCode = 1;
	public static int lastAlarmId;

	public static void scheduleHalfHourAlarm(Context context) {

		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.setAction("ACTION_ALARM_PER_HalfHour");

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// setExact fires once, so an alarm every half hour needs this method to be called again
		// after each firing.
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
	}

	public static void cancelHalfHourAlarm(Context context) {

		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.setAction("ACTION_ALARM_PER_HalfHour");

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
