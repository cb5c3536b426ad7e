/*
 * Loads the find-phone preferences from XML, puts the shared custom title bar on the host
 * activity's action bar, and shows the user guide entry's title in blue.
 */
package app.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.util.StringBuilders;
import tw.com.pridador.imovementwatch.R;

/**
 * Find-phone settings screen: whether the watch may ring the phone (ref_key_find_phone_enabled) and
 * whether a notification shows with it (ref_key_find_phone_notify), plus the user guide entry.
 */
public class FindPhonePreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.find_phone_preference);
        // The cast needs an AppCompatActivity host; getSupportActionBar returns null when the
        // theme has no action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Setting only DISPLAY_SHOW_CUSTOM hides the default title, so only the custom view's
            // title shows.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText(R.string.settings_find_phone);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // findPreference finds only keys already loaded by addPreferencesFromResource, so that
        // call must come first.
        Preference guide = findPreference("ref_key_user_guide");
        // A title "X" becomes "<font color=#0000ff>X</font>", which Html.fromHtml shows in blue.
        guide.setTitle(Html.fromHtml(StringBuilders.toBuilder("<font color=#0000ff>").append(guide.getTitle()).append("</font>").toString()));
    }
}
