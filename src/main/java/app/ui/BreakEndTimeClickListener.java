/*
 * Click handler that marks the break reminder's end time as the field being edited (selectedField
 * 2), refreshes the picker's time, then shows the time picker dialog.
 */
package app.ui;

import android.view.View;

import tw.com.pridador.imovementwatch.PreferenceBreakReminderActivity;

public class BreakEndTimeClickListener implements View.OnClickListener {
    public final PreferenceBreakReminderActivity activity;

    public BreakEndTimeClickListener(PreferenceBreakReminderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.selectedField = 2;
        this.activity.updatePickerTime();
        this.activity.timePickerDialog.show();
    }
}
