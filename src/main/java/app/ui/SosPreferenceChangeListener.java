/*
 * Checks changes to the SOS preferences before they are saved. Turning email or SMS alerts on
 * sends the user to location settings when no provider is on, and email also asks for a Google
 * account. Turning one channel off is refused while the other is already off. Editing the message
 * rebuilds the preview summary, except in a CN country locale.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.Toast;

import java.util.Locale;

import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.EmergencyHelper;

/**
 * SOS 設定偏好項目更改的監聽器
 */
public class SosPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final EmergencyPreferenceFragment host;

    public SosPreferenceChangeListener(EmergencyPreferenceFragment host) {
        this.host = host;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        EmergencyHelper helper;
        // Returning true lets the new value be stored; returning false rejects it and keeps the
        // old value.
        switch (preference.getKey()) {
            case "ref_key_sos_email_enabled":
                // A null value is accepted without any checks.
                if (newValue == null) {
                    break;
                } else if (newValue.equals(true)) {
                    helper = new EmergencyHelper(host.getActivity(), false);

                    // When location is off, the user gets a toast and is taken to location
                    // settings, but the change is still accepted.
                    if (!helper.isLocationProviderEnabled()) {
                        Toast.makeText(
                                host.getActivity(),
                                R.string.sos_enable_location_manager,
                                Toast.LENGTH_LONG
                        ).show();
                        host.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    // Email alerts also need a Google account, so the chooser opens when none is
                    // set.
                    if (EmergencyPreferenceFragment.getAccountHelper(host).getGoogleAccount() == null) {
                        EmergencyPreferenceFragment.showAccountChooser(host);
                    }
                    break;
                } else if (preference.getSharedPreferences().getBoolean("ref_key_sos_sms_enabled", false)) {
                    break;
                } else {
                    new AlertDialog.Builder(host.getActivity())
                            .setMessage(R.string.sos_always_enabled_alert)
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    return false;
                }
            // Same rules as the email case without the account check: SMS asks only for location.
            case "ref_key_sos_sms_enabled":
                if (newValue == null) {
                    break;
                } else if (newValue.equals(true)) {
                    helper = new EmergencyHelper(host.getActivity(), false);

                    if (!helper.isLocationProviderEnabled()) {
                        Toast.makeText(
                                host.getActivity(),
                                R.string.sos_enable_location_manager,
                                Toast.LENGTH_LONG
                        ).show();
                        host.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                    break;
                } else if (preference.getSharedPreferences().getBoolean("ref_key_sos_email_enabled", false)) {
                    break;
                } else {
                    new AlertDialog.Builder(host.getActivity())
                            .setMessage(R.string.sos_always_enabled_alert)
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    return false;
                }
            case "ref_key_sos_message":
                String message;
                // In a CN country locale, the preview summary is left as it was.
                if (Locale.getDefault().getCountry().equals("CN")) {
                    break;
                } else {
                    // The preview is built from the unsaved new value, because the stored
                    // preference has not changed yet when this listener runs.
                    message = new EmergencyHelper(host.getActivity(), false).buildSosMessage(newValue);
                }
                host.findPreference("ref_key_sos_message_preview").setSummary(message);
                break;
        }

        return true;
    }
}
