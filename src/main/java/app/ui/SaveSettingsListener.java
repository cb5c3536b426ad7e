package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public class SaveSettingsListener implements DialogInterface.OnClickListener
{
  public final EmergencyPreferenceFragment owner;
  public final EditText input;
  public final String subject;
  public final String body;
  
  /**
   * Main constructor for this definition.
   * 
   * @param owningFragment The EmergencyPreferenceFragment instance this belongs to.
   * @param subject Value stored first and shown as the account preference summary.
   * @param body Second value to store.
   * @param input Field whose text is stored on click.
   */
  public SaveSettingsListener(EmergencyPreferenceFragment owningFragment,
          String subject, String body, EditText input)
  {
    this.owner = owningFragment;
    this.subject = subject;
    this.body = body;
    this.input = input;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Subject and body are fixed at construction, while the input text is read at click time. They
    // are set in the order subject, body, input.
    EmergencyPreferenceFragment.getAccountHelper(owner).setGoogleAccount(subject);
    EmergencyPreferenceFragment.getAccountHelper(owner).setAccountType(body);
    EmergencyPreferenceFragment.getAccountHelper(owner).setToken(input.getText().toString());
    // The summary shows the subject that was just saved.
    owner.googleAccountPreference.setSummary(subject);
  }
}
