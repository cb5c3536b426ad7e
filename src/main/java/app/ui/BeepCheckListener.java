/*
 * Writes the beep switch's checked state to the "ref_key_beep" setting each time the user toggles
 * it.
 */
package app.ui;

import android.widget.CompoundButton;

import app.data.SettingsStore;

public class BeepCheckListener implements CompoundButton.OnCheckedChangeListener
{
  
  public BeepCheckListener(WatchFragment instigator)
  {
  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    SettingsStore.putBoolean2("ref_key_beep", isChecked);
  }

}
