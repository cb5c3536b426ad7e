/*
 * Switch listener that writes the new checked state under the dial speaker key on every change, so
 * the stored value follows the switch.
 */
package app.ui;

import android.widget.CompoundButton;

import app.data.SettingsStore;

/**
 * 是否開啟通話喇叭播放
 */
public class DialSpeakerListener implements CompoundButton.OnCheckedChangeListener {

    public DialSpeakerListener(ContactsFragment f) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SettingsStore.putBoolean2("ref_key_dial_speaker_on", b);
    }
}
