/*
 * Builds the camera settings screen from one of two preference XMLs, colours the user guide
 * entry's title blue, and sets a custom action bar title. The shortcut toggle is wired only in the
 * ordinary layout, where the CameraShortcutListener made in the constructor handles its changes.
 * The long-term layout instead gives its hint entry a wrapped-title layout.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.widget.TextView;

import tw.com.pridador.imovementwatch.R;

/**
 * Camera settings screen. Which preference XML it loads depends on app.util.AppUtils.isLongTermCameraAllowed() and app.util.AppUtils.hasLongTermCamera().
 */
public class CameraSettingsFragment extends PreferenceFragment {

    //region members
    public Preference.OnPreferenceChangeListener changeListener;
    //endregion

    //region initialization
    public CameraSettingsFragment() {
        //construct OnPreferenceChangeListener
        changeListener = new CameraShortcutListener(this);
    }
    //endregion

    //region lifecycles
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both AppUtils checks must be true for the long-term XML; if either is false,
        // camera_preference is loaded.
        boolean isNonBackgroundOS = app.util.AppUtils.isLongTermCameraAllowed() && app.util.AppUtils.hasLongTermCamera();

        this.addPreferencesFromResource(
                isNonBackgroundOS
                        ? R.xml.camera_long_term_preference
                        : R.xml.camera_preference
        );

        //change "User Guide" color
        Preference userGuide = findPreference("ref_key_user_guide");
        // Html.fromHtml turns the font tag into a colour span, so the title shows in blue.
        String coloredTitle = "<font color=#0000ff>"
                + userGuide.getTitle()
                + "</font>";
        userGuide.setTitle(Html.fromHtml(coloredTitle));

        // Keys are looked up only in the XML that was loaded: ref_key_camera_shortcut only in the
        // ordinary layout, hint only in the long-term one.
        if (!isNonBackgroundOS) {
            Preference cameraShortcut = findPreference("ref_key_camera_shortcut");
            cameraShortcut.setOnPreferenceChangeListener(changeListener);
        } else {
            findPreference("hint").setLayoutResource(R.layout.preference_wrap_title);
        }

        //customize action bar
        Context context = getActivity();
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) context).getSupportActionBar();
        // getSupportActionBar can return null, for example under a theme without an action bar;
        // the custom title is then skipped.
        if (actionBar != null) {
            actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The custom view comes from R.layout.actionbar, so action_bar_title is looked up in
            // that layout.
            TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            titleView.setText(R.string.settings_camera);
        }
    }
    //end region
}
