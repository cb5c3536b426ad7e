/*
 * Saves the break reminder's "silence ringing" switch state to settings on every change. The
 * activity passed in is not kept.
 */
package app.ui;

import android.widget.CompoundButton;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.PreferenceBreakReminderActivity;

public class BreakSilenceRingingListener implements CompoundButton.OnCheckedChangeListener {
	public BreakSilenceRingingListener(PreferenceBreakReminderActivity activity) {
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    	// Stores isChecked directly, so the saved value always matches the switch's latest state.
    	SettingsStore.putBoolean2("ref_key_br_silence_ringing", isChecked);
    }
}
