/*
 * Robolectric tests of PreferencesActivity, which picks the settings fragment it shows from its
 * ref_key extra. One test runs a table of keys and checks the fragment class placed in
 * android.R.id.content and the activity title. The other finds list entries whose intents name a
 * given class and ref_key, clicks each, and checks that the started intent resolves to that class.
 * open gives each screen an application from FakeWatch.freshApp.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.AppShortcutsFragment;
import app.ui.CameraSettingsFragment;
import app.ui.ContactsFragment;
import app.ui.EmergencyPreferenceFragment;
import app.ui.FindPhonePreferenceFragment;
import app.ui.StepsPreferenceFragment;
import app.ui.StepsTargetFragment;
import app.ui.WatchFragment;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.suota.OtaSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private static PreferencesActivity open(String key) {
        Intent intent = new Intent(FakeWatch.freshApp(), PreferencesActivity.class);
        if (key != null) {
            intent.putExtra("ref_key", key);
        }
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    /**
     * The fragment found in the content view is the screen the ref_key chose, or null when none
     * was added.
     */
    private static Fragment shown(PreferencesActivity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theRefKeyPicksTheSettingsScreenAndItsTitle() {
        Object[][] screens = {
                {"watch", WatchFragment.class, R.string.settings_watch},
                {"steps", StepsPreferenceFragment.class, R.string.settings_steps},
                {"find_phone", FindPhonePreferenceFragment.class, R.string.settings_find_phone},
                {"quick_dial", ContactsFragment.class, R.string.settings_quick_dial},
                {"emergency", EmergencyPreferenceFragment.class, R.string.settings_emergency},
                {"camera", CameraSettingsFragment.class, R.string.settings_camera},
                {"gmenu", AppShortcutsFragment.class, R.string.settings_gmenu},
                {"steps_target_setting", StepsTargetFragment.class, R.string.steps_target_setting},
        };
        // Called once before the loop, which opens the gmenu screen among the others.
        GMenuActivityTest.installLauncherApps();
        for (Object[] screen : screens) {
            PreferencesActivity activity = open((String) screen[0]);
            assertEquals(screen[1], shown(activity).getClass());
            assertEquals(activity.getString((Integer) screen[2]), activity.getTitle().toString());
        }
        // An unknown key leaves the content view without a fragment.
        assertNull(shown(open("unknown")));
    }

    @Test
    public void settingsEntriesOpenTheScreensTheyName() {
        // Each row gives the key of the screen to open, the class the entry's intent must name,
        // and the ref_key it must carry, null for none; the watch screen has four rows, one per
        // entry.
        String[][] entries = {
                {"steps", PreferencesActivity.class.getName(), "steps_target_setting"},
                {"watch", GMenuActivity.class.getName(), null},
                {"watch", PreferencesActivity.class.getName(), "gmenu"},
                {"watch", VirtualScreenActivity.class.getName(), null},
                {"watch", OtaSettingsActivity.class.getName(), null},
        };
        for (String[] entry : entries) {
            PreferencesActivity activity = open(entry[0]);
            ListView list = shown(activity).getView().findViewById(android.R.id.list);
            Intent started = null;
            // Entries whose preference has no intent are skipped, and the loop ends at the first
            // click, so the started activity belongs to that entry.
            for (int i = 0; i < list.getCount() && started == null; i++) {
                Intent intent = ((Preference) list.getItemAtPosition(i)).getIntent();
                // Objects.equals lets a null expected ref_key match an intent that has no such
                // extra.
                if (intent != null && intent.getComponent().getClassName().equals(entry[1])
                        && Objects.equals(entry[2], intent.getStringExtra("ref_key"))) {
                    shadowOf(list).performItemClick(i);
                    started = shadowOf(activity).getNextStartedActivity();
                }
            }
            // If no entry matched, started is still null and the test fails here.
            assertEquals(entry[2], started.getStringExtra("ref_key"));
            // resolveActivity shows the class is registered for the started intent, not only named
            // in it.
            assertEquals(entry[1], activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        }
    }
}
