/*
 * Stores the checkbox state under "skipProtectedAppsMessage" on every change, so the saved flag
 * follows the box; the activity argument is not kept.
 */
package app.ui;

import android.widget.CompoundButton;

import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.MainActivity;

public class SkipProtectedAppsListener implements CompoundButton.OnCheckedChangeListener {
    public SkipProtectedAppsListener(MainActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.putBoolean2("skipProtectedAppsMessage", isChecked);
    }
}
