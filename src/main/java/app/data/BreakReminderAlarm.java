/*
 * Keeps today's per-hour reminder row in step with a device bit mask and the do-not-disturb
 * setting, and arms the hourly and nightly alarms. The row is keyed by today's local midnight. A
 * missing row starts from buildDoNotDisturbSchedule, which gives 2 to quiet hours and 9 to the
 * rest. applyReminderSchedule writes mask bits into the hours up to now, and fillRemainingHours
 * resets the later hours that are not 1.
 */
package app.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Calendar;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.receiver.AlarmReceiver;

public class BreakReminderAlarm {
    /**
     * Read once at class load, so MyApplication.instance must be set before this class is first
     * used.
     */
    public static Context appContext = MyApplication.instance;
    public static String hourlyAction = "ACTION_BREAK_REMINDER_ALARM_PER_HOUR";
    public static String clockAction = "ACTION_BREAK_REMINDER_ALARM_AT_23_CLOCK";

    public static void applyReminderSchedule(byte[] value) {

        // Hour k takes TimeUtils.getIntBit(bits, k) of the int built from the byte-reversed value.
        int bits = TimeUtils.bytesToInt(TimeUtils.reverseBytes(value));
        int[] bitReminds = new int[24];
        for(int k = 0; k < 24 ; k ++){
            bitReminds[k] = TimeUtils.getIntBit(bits,k);
        }

        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long date_time = calendar.getTimeInMillis();

        // Any exception, including one from a malformed do-not-disturb setting, is printed and
        // swallowed.
        try {
            BreakReminderDao dao = new BreakReminderDao(appContext);
            BreakReminder reminders = dao.findReminder(date_time);
            int[] reminderHourLevel = new int[24];
            if(reminders == null) {
                Arrays.fill(reminderHourLevel, 9);

                int[] mergeLevel = buildDoNotDisturbSchedule();
                // No row yet: quiet hours keep 2, and only hours still at 9 take their mask bit.
                for(int i = 0; i <= curHour; i ++) {
                    if(mergeLevel[i] == 9 ) {
                        // A clear bit for the current hour is skipped, except at 23, so a later
                        // call within the same hour can still set it. Example: at 14:20 with bit
                        // 14 clear, hour 14 stays 9.
                        if(i == curHour && bitReminds[i] == 0 && curHour != 23) {
                            continue;
                        }
                        mergeLevel[i] = bitReminds[i];
                    }
                }
                dao.insertReminder(date_time, mergeLevel);
            }else {
                reminderHourLevel = reminders.hourLevels;
                for(int i = 0; i <= curHour; i ++) {
                    // Here 0 as well as 9 may be overwritten, so stored values such as 1 or 2 are
                    // kept.
                    if(reminderHourLevel[i] == 9 || reminderHourLevel[i] == 0 ) {
                        if(i == curHour && bitReminds[i] == 0 && curHour != 23) {
                            continue;
                        }
                        reminderHourLevel[i] = bitReminds[i];
                    }
                }
                dao.updateReminder(date_time, reminderHourLevel);
            }
            dao.database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fillRemainingHours() {
        Calendar calendar = Calendar.getInstance();
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long date_time = calendar.getTimeInMillis();
        try {
            BreakReminderDao dao = new BreakReminderDao(appContext);
            BreakReminder reminders = dao.findReminder(date_time);
            int[] dbHourLevel = null;
            if(reminders != null) {
                int[] mergeLevel = buildDoNotDisturbSchedule();
                dbHourLevel = reminders.hourLevels;
                for(int i = curHour; i < 24; i ++) {
                    // From the current hour on, any level other than 1 takes the do-not-disturb
                    // value. With default settings at 20:00, a stored 0 at hour 22 becomes 2.
                    if(dbHourLevel[i] != 1) {
                        dbHourLevel[i] = mergeLevel[i];
                    }
                }
                dao.updateReminder(date_time, dbHourLevel);
            }

            dao.database.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int countMarkedHours(int[] schedule) {
        int count = 0;
        for(int level : schedule) {
            if(level == 1) {
                count ++;
            }
        }
        return count;
    }

    public static void cancelAlarms() {
        // AlarmManager.cancel matches on action, component and request code, so these must mirror
        // scheduleAlarms.
        Intent intent = new Intent(appContext, AlarmReceiver.class);
        intent.setAction(hourlyAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, AlarmScheduler.lastAlarmId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        intent.setAction(clockAction);
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(appContext, AlarmScheduler.lastAlarmId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(pendingIntent);
        mgr.cancel(pendingIntent3);
    }

    public static int[] buildDoNotDisturbSchedule() {
        // Only the hours are used; a value without "-" or with non-numeric hours throws.
        String strDndPeriod = SettingsStore.getString("ref_key_do_not_disturb_period", "21:00-08:00");

        String[] split = strDndPeriod.split("-");
        String startPeriod = split[0];
        String endPeriod = split[1];
        int[] dndSchedule = new int[24];
        Arrays.fill(dndSchedule, 9);
        // Equal strings give no quiet hours. So does 08:00-08:30: both hours are 8, so the loop
        // runs zero times.
        if(startPeriod.equals(endPeriod)) {
            return dndSchedule;
        }
        String[] startHM = startPeriod.split(":");
        String[] endHM = endPeriod.split(":");
        int start = Integer.parseInt(startHM[0]);
        int end = Integer.parseInt(endHM[0]);
        // The default 21-8 marks hours 0 to 7 and 21 to 23; the end hour itself is not marked.
        if(start > end) { //ex: 21:00-08:00
            int i = 0;
            while(i < end) {
                dndSchedule[i] = 2;
                i ++;
            }
            while(start < 24) {
                dndSchedule[start] = 2;
                start ++;
            }
        }else { //ex: 08:00-18:00
            while(start < end) {
                dndSchedule[start] = 2;
                start ++;
            }
        }
        return dndSchedule;
    }

    public static void scheduleAlarms() {
        //do alarm per hour
        Calendar calendar = Calendar.getInstance();
        // The first hourly alarm fires at the next full hour, e.g. 14:37 gives 15:00.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);

        Intent intent = new Intent(appContext, AlarmReceiver.class);
        intent.setAction(hourlyAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, AlarmScheduler.lastAlarmId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);

        //do alarm daily at 23:59
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        // The nightly alarm keeps the date reached above. At 22:30 it is 23:59 today. At 23:10 the
        // calendar is already at tomorrow, so the first nightly alarm is 23:59 tomorrow.
        calendar.set(Calendar.MINUTE, 59);
        Intent intent2 = new Intent(appContext, AlarmReceiver.class);
        intent2.setAction(clockAction);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(appContext, AlarmScheduler.lastAlarmId,
                intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent2);
    }
}
