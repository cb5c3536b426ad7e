/*
 * Handles the confirm button of the break time picker dialog. It reads the chosen hour and minute
 * and rewrites one half of the stored "start-end" break range. It then shows the new time in that
 * field's view, saves the range under the activity's refKey and calls
 * BreakReminderAlarm.fillRemainingHours.
 */
package app.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

import app.data.BreakReminderAlarm;
import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.PreferenceBreakReminderActivity;

public class BreakTimeSetListener implements DialogInterface.OnClickListener {
    public final PreferenceBreakReminderActivity activity;

    public BreakTimeSetListener(PreferenceBreakReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String savedTime;
        int hour = this.activity.timePicker.getCurrentHour();
        int mins = this.activity.timePicker.getCurrentMinute();
        Log.d("myTimePickerHour", "" + hour);
        Log.d("myTimePickerMinute", "" + mins);
        TextView timeView;
        // selectedField 1 edits the start time. Any other value, including 2, edits the end time.
        if (this.activity.selectedField == 1) {
            // The saved text has no zero padding. For example, 9:05 is saved as "9:5-" followed by
            // the current end time, while the view shows "09:05".
            savedTime = String.valueOf(hour) + ":" + String.valueOf(mins) + "-" + PreferenceBreakReminderActivity.getEndTime(this.activity);
            timeView = this.activity.startTimeView;
        } else {
            savedTime = PreferenceBreakReminderActivity.getStartTime(this.activity) + "-" + String.valueOf(hour) + ":" + String.valueOf(mins);
            timeView = this.activity.endTimeView;
        }
        timeView.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, mins));
        SettingsStore.putString2(this.activity.refKey, savedTime);
        BreakReminderAlarm.fillRemainingHours();
    }
}
