/*
 * Click handler that marks the break reminder's start time as the field being edited
 * (selectedField 1), refreshes the picker's time, then shows the time picker dialog.
 */
package app.ui;

import android.view.View;

import tw.com.pridador.imovementwatch.PreferenceBreakReminderActivity;

public class BreakStartTimeClickListener implements View.OnClickListener {
    public final PreferenceBreakReminderActivity activity;

    public BreakStartTimeClickListener(PreferenceBreakReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.selectedField = 1;
        this.activity.updatePickerTime();
        this.activity.timePickerDialog.show();
    }
}
