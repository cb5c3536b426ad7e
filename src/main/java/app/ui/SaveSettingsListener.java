package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public class SaveSettingsListener implements DialogInterface.OnClickListener
{
  public final EmergencyPreferenceFragment owner;
  public final EditText input;
  public final String accountName;
  public final String accountType;
  
  /**
   * Main constructor for this definition.
   * 
   * @param owningFragment The EmergencyPreferenceFragment instance this belongs to.
   * @param accountName Stored first and shown as the account preference summary.
   * @param accountType Stored second.
   * @param input Password field whose text is stored as the token on click.
   */
  public SaveSettingsListener(EmergencyPreferenceFragment owningFragment,
          String accountName, String accountType, EditText input)
  {
    this.owner = owningFragment;
    this.accountName = accountName;
    this.accountType = accountType;
    this.input = input;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Name and type are fixed at construction, while the input text is read at click time. They
    // are set in the order name, type, input.
    EmergencyPreferenceFragment.getAccountHelper(owner).setGoogleAccount(accountName);
    EmergencyPreferenceFragment.getAccountHelper(owner).setAccountType(accountType);
    EmergencyPreferenceFragment.getAccountHelper(owner).setToken(input.getText().toString());
    // The summary shows the account name that was just saved.
    owner.googleAccountPreference.setSummary(accountName);
  }
}
