/*
 * Stores a toggled switch state under its preference key, then pushes the alarm preference to the
 * watch.
 */
package app.data;

import android.widget.CompoundButton;

import tw.com.pridador.imovementwatch.model.MyAlarmPreference;

public class AlarmPreferenceCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final MyAlarmPreference preference;

    public final String key;

    public AlarmPreferenceCheckListener(MyAlarmPreference preference, String key)
    {
        this.preference = preference;
        this.key = key;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // commit writes synchronously, so the new value is stored before sendToWatch runs.
        preference.getSharedPreferences().edit().putBoolean(key, isChecked).commit();
        preference.sendToWatch();
    }
}
