/*
 * Hosts several settings screens in one activity. The "ref_key" extra selects which platform
 * fragment fills the window content and which title is shown. With no extra, or a key not listed,
 * nothing is added and the default title stays. The up arrow acts as back.
 */
package tw.com.pridador.imovementwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.ContactsFragment;
import app.ui.EmergencyPreferenceFragment;
import app.ui.WatchFragment;
import app.ui.FindPhonePreferenceFragment;
import app.ui.AppShortcutsFragment;
import app.ui.CameraSettingsFragment;
import app.ui.StepsPreferenceFragment;
import app.ui.StepsTargetFragment;

public class PreferencesActivity extends AppCompatActivity
{
    /**
     * No layout is set; each fragment goes into android.R.id.content, the window's root content
     * container.
     */
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        ActionBar actionBar = this.getSupportActionBar ();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled (true);
        }

        Intent intent = this.getIntent ();
        if (intent.hasExtra ("ref_key")) {
            String key = intent.getStringExtra ("ref_key");
            // Key names do not always match fragment names: "quick_dial" opens ContactsFragment
            // and "gmenu" opens AppShortcutsFragment.
            switch (key) {
                case "watch":
                    this.setTitle (R.string.settings_watch);
                    // This is the platform fragment manager, so every fragment used here has to be
                    // an android.app.Fragment. Because savedInstanceState is not checked,
                    // recreating the activity replaces any restored fragment with a new instance.
                    this.getFragmentManager ()
                        .beginTransaction ()
                        .replace (android.R.id.content, new WatchFragment ())
                        .commit ();
                    break;
                case "steps":
                    this.setTitle (R.string.settings_steps);
                    this.getFragmentManager ()
                        .beginTransaction ()
                        .replace (android.R.id.content, new StepsPreferenceFragment ())
                        .commit ();
                    break;
                case "find_phone":
                    this.setTitle (R.string.settings_find_phone);
                    this.getFragmentManager ()
                        .beginTransaction ()
                        .replace (android.R.id.content, new FindPhonePreferenceFragment ())
                        .commit ();
                    break;
                case "quick_dial":
                    this.setTitle (R.string.settings_quick_dial);
                    this.getFragmentManager ()
                        .beginTransaction ()
                        .replace (android.R.id.content, new ContactsFragment ())
                        .commit ();
                    break;
                case "emergency":
                    this.setTitle (R.string.settings_emergency);
                    this.getFragmentManager ()
                        .beginTransaction ()
                        .replace (android.R.id.content, new EmergencyPreferenceFragment ())
                        .commit ();
                    break;
                case "camera":
                    this.setTitle (R.string.settings_camera);
                    this.getFragmentManager ()
                        .beginTransaction ()
                        .replace (android.R.id.content, new CameraSettingsFragment ())
                        .commit ();
                    break;
                case "gmenu":
                    this.setTitle (R.string.settings_gmenu);
                    this.getFragmentManager ()
                        .beginTransaction ()
                        .replace (android.R.id.content, new AppShortcutsFragment ())
                        .commit ();
                    break;
                case "steps_target_setting":
                    this.setTitle (R.string.steps_target_setting);
                    this.getFragmentManager ()
                        .beginTransaction ()
                        .replace (android.R.id.content, new StepsTargetFragment ())
                        .commit ();
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId ()) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected (item);
    }
}
