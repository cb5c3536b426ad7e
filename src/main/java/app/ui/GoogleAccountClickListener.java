/*
 * Preference click handler that opens the host fragment's account chooser when the Google account
 * preference is tapped; all other keys do nothing.
 */
package app.ui;

import android.preference.Preference;

/**
 * 點選 Google 帳戶會跳出選擇
 */
public class GoogleAccountClickListener implements Preference.OnPreferenceClickListener {
    public final EmergencyPreferenceFragment host;

    public GoogleAccountClickListener(EmergencyPreferenceFragment host) {
        this.host = host;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "ref_key_google_account":
                EmergencyPreferenceFragment.showAccountChooser(host);
                break;
        }
        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs.
        return false;
    }
}
