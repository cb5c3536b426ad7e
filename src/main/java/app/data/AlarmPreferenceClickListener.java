/*
 * Opens the alarm preference's dialog on click, through the static showDialogWith with a null
 * second argument.
 */
package app.data;

import android.view.View;

import tw.com.pridador.imovementwatch.model.MyAlarmPreference;

public class AlarmPreferenceClickListener implements View.OnClickListener
{
    public final MyAlarmPreference preference;

    public AlarmPreferenceClickListener(MyAlarmPreference preference)
    {
        this.preference = preference;
    }

    @Override
    public void onClick(View v)
    {
        MyAlarmPreference.showDialogWith(preference, null);
    }
}
