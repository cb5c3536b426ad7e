package app.ui;

import android.content.DialogInterface;

/**
 * Dialog click action that asks the owning fragment to show its account chooser.
 */
public class ResetConfirmListener implements DialogInterface.OnClickListener
{
  public final EmergencyPreferenceFragment owner;
  
  public ResetConfirmListener(EmergencyPreferenceFragment owner_fragment)
  {
    owner = owner_fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The button pressed is ignored, so any click routed here opens the account chooser.
    EmergencyPreferenceFragment.showAccountChooser(owner);
  }
}
