package app.ui;

import android.content.DialogInterface;

/**
 * Dialog click action that asks the owning fragment to show its account chooser.
 */
public class AccountChooserListener implements DialogInterface.OnClickListener
{
  public final EmergencyPreferenceFragment owner;
  
  public AccountChooserListener(EmergencyPreferenceFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The button pressed is ignored, so any click routed here opens the account chooser.
    EmergencyPreferenceFragment.showAccountChooser(owner);
  }
}
