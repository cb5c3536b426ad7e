/*
 * Re-arms the calendar reminder alarm through ReminderScheduler whenever any broadcast reaches it,
 * logging the action first; the action itself is not checked.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.data.ReminderScheduler;

public class CalendarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CalendarReceiver", intent.getAction());
        ReminderScheduler.setCalendarAlarm();
    }

}
