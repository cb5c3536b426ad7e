/*
 * Saves the checkbox state under "skipGooglePlayMessage" in SettingsStore on every change; the
 * activity argument is not kept.
 */
package app.ui;

import android.widget.CompoundButton;

import app.data.SettingsStore;

import tw.com.pridador.imovementwatch.MainActivity;

public class SkipGooglePlayListener implements CompoundButton.OnCheckedChangeListener
{
	public SkipGooglePlayListener(MainActivity activity)
	{
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		SettingsStore.putBoolean("skipGooglePlayMessage", isChecked);
	}
}
