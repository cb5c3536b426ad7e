/*
 * Saves the dial-confirm switch state under "ref_key_dial_confirm" each time it changes. The
 * ContactsFragment passed to the constructor is not stored.
 */
package app.ui;

import android.widget.CompoundButton;

import app.data.SettingsStore;

public class DialConfirmCheckListener implements CompoundButton.OnCheckedChangeListener {

    public DialConfirmCheckListener(ContactsFragment contactsFragment) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.putBoolean2("ref_key_dial_confirm", isChecked);
    }
}
