/*
 * Saves the auto-check switch state to settings and passes it to OtaSettingsActivity each time the
 * switch is toggled.
 */
package app.ota;

import android.widget.CompoundButton;

import app.data.SettingsStore;

import tw.com.pridador.imovementwatch.suota.OtaSettingsActivity;

public class AutoCheckListener implements CompoundButton.OnCheckedChangeListener {
    
    /**
     * The activity argument is not stored; the listener only calls the static setAutoCheck.
     */
    public AutoCheckListener(OtaSettingsActivity activity) {
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.putBoolean2("ref_key_ota_auto_check", isChecked);
        OtaSettingsActivity.setAutoCheck(isChecked);
    }
}
