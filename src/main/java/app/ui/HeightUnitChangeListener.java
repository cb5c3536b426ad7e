/*
 * When the "ref_key_unit" preference changes, passes the new unit string to the fragment's height
 * and weight pickers. It always returns true, so every change is saved, including changes to other
 * keys.
 */
package app.ui;

import android.preference.Preference;

public class HeightUnitChangeListener implements Preference.OnPreferenceChangeListener {
    public final StepsPreferenceFragment fragment;

    public HeightUnitChangeListener(StepsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("ref_key_unit")) {
            this.fragment.heightPicker.setUnit((String) newValue);
            this.fragment.weightPicker.setUnit((String) newValue);
        }
        return true;
    }
}
