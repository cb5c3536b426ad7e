/*
 * Builds the steps settings screen from the steps_preference XML and sends unit changes to
 * HeightUnitChangeListener. The listener uses the height and weight pickers that are kept in
 * fields here. The screen also gets a custom action bar title with an up button, and the user
 * guide entry's title is shown in blue through HTML.
 */
package app.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.util.AppUtils;
import app.util.StringBuilders;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.MyHeightPickerPreference;
import tw.com.pridador.imovementwatch.model.MyWeightPickerPreference;

/**
 * Steps settings screen; one of two preferences is removed depending on AppUtils.isBackgroundStepsActive().
 */
public class StepsPreferenceFragment extends PreferenceFragment {
    public MyHeightPickerPreference heightPicker;
    public MyWeightPickerPreference weightPicker;
    /**
     * Created along with the fragment, so it exists before onCreate registers it. It reaches the
     * pickers through this fragment's fields.
     */
    public Preference.OnPreferenceChangeListener changeListener = new HeightUnitChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.steps_preference);
        findPreference("ref_key_unit").setOnPreferenceChangeListener(this.changeListener);
        // Filled after the listener is registered, but within the same onCreate, before the user
        // can change the unit.
        this.heightPicker = (MyHeightPickerPreference) findPreference("ref_key_height");
        this.weightPicker = (MyWeightPickerPreference) findPreference("ref_key_weight");
        // The cast requires the host activity to be an AppCompatActivity. The title setup is
        // skipped when it has no support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText(R.string.settings_steps);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        PreferenceCategory category = (PreferenceCategory) findPreference("preferenceCategoryPeriod");
        Preference stepsStopSetting = findPreference("ref_key_steps_stop_setting");
        // When background steps are active, the whole period category is removed. Otherwise only
        // the single steps-stop setting is removed.
        if (AppUtils.isBackgroundStepsActive()) {
            preferenceScreen.removePreference(category);
        } else {
            preferenceScreen.removePreference(stepsStopSetting);
        }
        Preference guide = findPreference("ref_key_user_guide");
        // Wraps the current title in a font tag and parses it. For example, the title Guide
        // becomes <font color=#0000ff>Guide</font> and shows in blue.
        guide.setTitle(Html.fromHtml(StringBuilders.toBuilder("<font color=#0000ff>").append((Object) guide.getTitle()).append("</font>").toString()));
    }
}
