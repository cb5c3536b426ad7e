/*
 * Runs the settings screen for emergency (SOS) alerts. onCreate builds it from the
 * emergency_preference XML, wires the change and click listeners, and adds a red suffix to
 * required items. showAccountChooser starts the system account chooser with request code 888 and
 * offers only e-mail-capable account types. onActivityResult then sorts the chosen address by
 * domain: unrecognised domains get a re-pick alert, some domains ask for a password first, and the
 * rest are saved to AccountPrefs at once and rechecked by EmergencyHelper. accountHelper is null
 * until onCreate runs, so the chooser and result paths depend on it having run.
 */
package app.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.data.AccountPrefs;
import app.util.StringBuilders;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class EmergencyPreferenceFragment
  extends PreferenceFragment
{
  /**
   * Set in onCreate and read by showAccountChooser, getAccountHelper and the result path.
   */
  public AccountPrefs accountHelper;
  public Preference googleAccountPreference;
  public Preference.OnPreferenceClickListener accountClickListener = new GoogleAccountClickListener(this);
  public Preference.OnPreferenceChangeListener preferenceChangeListener = new SosPreferenceChangeListener(this);
  
  /**
   * Builds the type filter from the device's authenticators. If none match, it shows an alert
   * whose OK goes to AddAccountClickListener. Otherwise it preselects the saved account, if that
   * account is still present, and opens the chooser.
   */
  public static void showAccountChooser(EmergencyPreferenceFragment fragment)
  {
    AccountManager mgr = AccountManager.get(fragment.getActivity());
    String[] accountTypes = null;
    ArrayList<String> typeList = new ArrayList<String>();
    // Only offer account types that can send e-mail
    for (AuthenticatorDescription desc : AccountManager.get(fragment.getActivity()).getAuthenticatorTypes()) {
      if ((desc.type.equals("com.google")) || 
        (desc.type.toLowerCase().contains("email")) || 
        (desc.type.toLowerCase().contains("imap")) || 
        (desc.type.toLowerCase().contains("pop3")) || 
        (desc.type.toLowerCase().contains("qq")) || 
        (desc.type.toLowerCase().contains("tencent")) ||
        (desc.type.toLowerCase().contains("exchange"))) {
        typeList.add(desc.type);
      }
    }
    if (!typeList.isEmpty())
    {
      // accountTypes stays null when no type matched, and that null is what picks the alert branch
      // below.
      accountTypes = new String[typeList.size()];
      typeList.toArray(accountTypes);
    }
    if (accountTypes == null)
    {
      new AlertDialog.Builder(fragment.getActivity()).setMessage(R.string.sos_email_account_empty_alert).setPositiveButton(android.R.string.ok, new AddAccountClickListener(fragment)).setNegativeButton(android.R.string.cancel, null).show();
    }
    else
    {
      Account selectedAccount = null;
      String email = fragment.accountHelper.getGoogleAccount();
      if (email != null)
      {
        Account[] arrayOfAccounts;
        // Only accounts of the saved type are searched. If the saved address is gone,
        // selectedAccount stays null and nothing is preselected.
        int i = (arrayOfAccounts = mgr.getAccountsByType(fragment.accountHelper.getAccountType())).length;
        for (int j = 0; j < i; j++)
        {
          Account account = arrayOfAccounts[j];
          if (account.name.equals(email))
          {
            selectedAccount = account;
            break;
          }
        }
      }
      // Passing true makes the chooser appear even when only one account matches.
      Intent intent = AccountManager.newChooseAccountIntent(selectedAccount, null, accountTypes, true, null, null, null, null);
      fragment.startActivityForResult(intent, 888);
    }
  }
  
  public static AccountPrefs getAccountHelper(EmergencyPreferenceFragment fragment)
  {
    return fragment.accountHelper;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result code other than RESULT_OK is ignored, so data is read only on RESULT_OK.
    if (resultCode == Activity.RESULT_OK) {
      // On a successful request 2016, only the account check is run again.
      if (requestCode == 2016)
      {
        Activity activity = getActivity();
        new EmergencyHelper(activity, false).checkAccount(this);
      }
      else if (requestCode == 888)
      {
        // "authAccount" and "accountType" are the AccountManager keys for the chosen account's
        // name and type.
        String account = data.getStringExtra("authAccount");
        String accountType = data.getStringExtra("accountType");
        // These are substring tests on the lower-cased address, so a listed domain anywhere in the
        // address counts, even in the part before the @.
        boolean isGmail = account.toLowerCase().contains("gmail.com");
        boolean isQQ = account.toLowerCase().contains("qq.com");
        boolean is163 = (account.toLowerCase().contains("163.com")) || (account.toLowerCase().contains("126.com"));
        boolean isSina = (account.toLowerCase().contains("sina.com")) || (account.toLowerCase().contains("sina.cn"));
        boolean is189 = (account.toLowerCase().contains("189.com")) || (account.toLowerCase().contains("189.cn"));
        // None of the five domain groups matched. The alert's OK is handled by
        // AccountChooserListener, and Cancel keeps the old settings.
        if ((!isGmail) && (!isQQ) && (!is163) && (!isSina) && (!is189))
        {
          new AlertDialog.Builder(getActivity()).setMessage(R.string.sos_email_account_alert).setPositiveButton(android.R.string.ok, new AccountChooserListener(this)).setNegativeButton(android.R.string.cancel, null).show();
        }
        else
        {
          Activity activity = getActivity();
          // These providers need a password entered by the user
          if ((isQQ) || (is163) || (isSina) || (is189))
          {
            // Nothing is stored here. On OK, the account, its type and the EditText go to
            // SaveSettingsListener; Cancel stores nothing.
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_qqpassword, null);
            EditText passwordInput = (EditText)dialogView.findViewById(R.id.edit_pwd);
            new AlertDialog.Builder(getActivity()).setTitle(R.string.qqpassword_title).setMessage(R.string.qqpassword_message).setView(dialogView).setPositiveButton(android.R.string.ok, new SaveSettingsListener(this, account, accountType, passwordInput)).setNegativeButton(android.R.string.cancel, null).show();
          }
          else
          {
            // The prefs and summary are written before the EmergencyHelper calls, so those calls
            // run after the new account is stored.
            accountHelper.setGoogleAccount(account);
            accountHelper.setAccountType(accountType);
            googleAccountPreference.setSummary(account);
            
            EmergencyHelper helper = new EmergencyHelper(activity, false);
            helper.onAccountChanged();
            helper.checkAccount(this);
          }
        }
      }
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    addPreferencesFromResource(R.xml.emergency_preference);
    getActivity().setTheme(R.style.SettingsFragmentStyle);
    
    Preference userGuide = findPreference("ref_key_user_guide");
    // Wraps the user-guide title in a blue font tag, which Html.fromHtml renders.
    userGuide.setTitle(Html.fromHtml(StringBuilders.builderOf("<font color=#0000ff>").append(userGuide.getTitle()).append("</font>").toString()));
    

    // Both toggles and the message preference share one SosPreferenceChangeListener instance.
    findPreference("ref_key_sos_email_enabled").setOnPreferenceChangeListener(this.preferenceChangeListener);
    findPreference("ref_key_sos_sms_enabled").setOnPreferenceChangeListener(this.preferenceChangeListener);
    

    Preference sosMessage = findPreference("ref_key_sos_message");
    sosMessage.setOnPreferenceChangeListener(this.preferenceChangeListener);
    
    Preference sosMessagePreview = findPreference("ref_key_sos_message_preview");
    Preference previewDivider = findPreference("divider");
    // When the default locale's country is CN, the message preview and its divider are removed.
    // Elsewhere the preview summary is built once, here, from the message summary.
    if (Locale.getDefault().getCountry().equals("CN"))
    {
      getPreferenceScreen().removePreference(sosMessagePreview);
      getPreferenceScreen().removePreference(previewDivider);
    }
    else
    {
      String summary = new EmergencyHelper(getActivity(), false).previewMessage(sosMessage.getSummary());
      sosMessagePreview.setSummary(summary);
    }
    this.googleAccountPreference = findPreference("ref_key_google_account");
    this.googleAccountPreference.setOnPreferenceClickListener(this.accountClickListener);
    

    // A suffix added to the titles of required items. The titles pass through Html.fromHtml, so
    // any markup already in them is rendered as well.
    String tagMust = "<small><font color=#ff0000>" + 
      getString(R.string.sos_preference_must) + 
      "</font></small>";
    Preference p; (p = findPreference("key1")).setTitle(Html.fromHtml(p.getTitle() + tagMust));
    (p = findPreference("key2")).setTitle(Html.fromHtml(p.getTitle() + tagMust));
    this.googleAccountPreference.setTitle(Html.fromHtml(this.googleAccountPreference
      .getTitle() + tagMust));
    sosMessage.setTitle(Html.fromHtml(sosMessage.getTitle() + tagMust));
    
    this.accountHelper = new AccountPrefs(getActivity());
    String account = this.accountHelper.getGoogleAccount();
    // The account summary is filled only when an account is stored; otherwise the XML default
    // stays.
    if (this.accountHelper.getGoogleAccount() != null) {
      this.googleAccountPreference.setSummary(account);
    }
    // The cast requires the host activity to be an AppCompatActivity.
    ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
    // The custom title bar is set up only when there is an action bar.
    if (actionBar != null)
    {
      // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so home-as-up is turned
      // back on afterwards.
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      actionBar.setCustomView(R.layout.actionbar);
      TextView t = (TextView)actionBar.getCustomView().findViewById(R.id.action_bar_title);
      t.setText(R.string.settings_emergency);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }
}
