/*
 * Robolectric test that opens PreferencesActivity on its "steps" screen twice: once with
 * ref_key_new_characteristic false and once with it true. The first screen must offer the period
 * category and no stop setting, and the second the reverse. The first screen's user-guide entry
 * must also have a title colored by a ForegroundColorSpan.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.PreferencesActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepsPreferenceFragmentTest {

    /**
     * freshApp runs on every call so the setting is written to the current application's store
     * before the activity is built; idling the looper lets the fragment be attached before it is
     * looked up in android.R.id.content.
     */
    private static PreferenceFragment open(boolean backgroundSteps) {
        FakeWatch.freshApp();
        SettingsStore.putBoolean("ref_key_new_characteristic", backgroundSteps);
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(MyApplication.instance, PreferencesActivity.class).putExtra("ref_key", "steps")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theStepsScreenShowsThePeriodOrTheStopSettingNeverBoth() {
        PreferenceFragment legacy = open(false);
        assertNotNull(legacy.findPreference("preferenceCategoryPeriod"));
        assertNull(legacy.findPreference("ref_key_steps_stop_setting"));
        Spanned guide = (Spanned) legacy.findPreference("ref_key_user_guide").getTitle();
        assertEquals("User guide", guide.toString());
        // Only the first ForegroundColorSpan is checked; 0xff0000ff is opaque blue in ARGB.
        ForegroundColorSpan blue = guide.getSpans(0, guide.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xff0000ff, blue.getForegroundColor());

        // The second open resets the app again and overwrites the flag with true.
        PreferenceFragment background = open(true);
        assertNull(background.findPreference("preferenceCategoryPeriod"));
        assertNotNull(background.findPreference("ref_key_steps_stop_setting"));
    }
}
