/*
 * Opens the emergency and find-phone preference screens under Robolectric and checks how their
 * switches, message preview and mail-account choice reach the settings store. The SOS tests cover
 * the rule that SMS and email cannot both be off. They also cover a qq.com account stored with a
 * password, a Gmail account stored with a token after consent, and the refusal of an example.org
 * account.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.PreferencesActivity;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.EmergencyHelper;

@RunWith(RobolectricTestRunner.class)
public class EmergencyPreferenceFragmentTest {

    @Before
    public void setUp() {
        FakeWatch.freshApp();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static PreferenceFragment open(String key) {
        // Opens PreferencesActivity with ref_key naming the screen, then idles so the fragment is
        // attached before it is looked up in the content container.
        PreferencesActivity a = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent().putExtra("ref_key", key)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theLastSosChannelCannotBeTurnedOff() {
        // SMS on, email off and an account stored: SMS is the only channel left on.
        SettingsStore.putBoolean("ref_key_sos_sms_enabled", true);
        SettingsStore.putBoolean("ref_key_sos_email_enabled", false);
        SettingsStore.putString("ref_key_google_account", "me@qq.com");
        PreferenceFragment f = open("emergency");
        TwoStatePreference sms = (TwoStatePreference) f.findPreference("ref_key_sos_sms_enabled");
        TwoStatePreference mail = (TwoStatePreference) f.findPreference("ref_key_sos_email_enabled");

        // Clicking the last channel on does not turn it off; both the switch and the store stay
        // true, and an alert explains why.
        sms.performClick(f.getPreferenceScreen());
        assertTrue(sms.isChecked());
        assertTrue(SettingsStore.getBoolean("ref_key_sos_sms_enabled", false));
        assertEquals(f.getString(R.string.sos_always_enabled_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        mail.performClick(f.getPreferenceScreen());
        assertTrue(SettingsStore.getBoolean("ref_key_sos_email_enabled", false));
        // With email on, SMS may go off; email then becomes the last channel and refuses to turn
        // off.
        sms.performClick(f.getPreferenceScreen());
        assertFalse(SettingsStore.getBoolean("ref_key_sos_sms_enabled", true));
        mail.performClick(f.getPreferenceScreen());
        assertTrue(mail.isChecked());

        // a new message shows in the preview
        f.findPreference("ref_key_sos_message").getOnPreferenceChangeListener()
                .onPreferenceChange(f.findPreference("ref_key_sos_message"), "Come quick");
        assertTrue(f.findPreference("ref_key_sos_message_preview").getSummary().toString().startsWith("Come quick\r\n"));
    }

    @Test
    public void aChosenQqAccountIsStoredWithItsPasswordOtherDomainsAreRefused() {
        EmergencyPreferenceFragment f = (EmergencyPreferenceFragment) open("emergency");
        // -1 equals Activity.RESULT_OK, and the extras carry the account name and type under the
        // keys that AccountManager uses.
        f.onActivityResult(888, -1, new Intent().putExtra("authAccount", "me@example.org").putExtra("accountType", "imap"));
        assertEquals(f.getString(R.string.sos_email_account_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused account leaves the stored account unset.
        assertEquals(null, SettingsStore.getString("ref_key_google_account", null));

        f.onActivityResult(888, -1, new Intent().putExtra("authAccount", "me@qq.com").putExtra("accountType", "imap"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.edit_pwd)).setText("pw1");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me@qq.com", SettingsStore.getString("ref_key_google_account", null));
        assertEquals("imap", SettingsStore.getString("ref_key_account_type", null));
        assertEquals("pw1", SettingsStore.getString("ref_key_token", null));
        // The account preference's summary shows the saved address.
        assertEquals("me@qq.com", f.findPreference("ref_key_google_account").getSummary().toString());
    }

    @Test
    public void theGmailTokenIsStoredOnceTheUserAllowsAccess() {
        Account gmail = new Account("me@gmail.com", "com.google");
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(manager).addAuthenticator("com.google");
        // The shadow account manager knows the Google authenticator and this account, so the
        // fragment can ask it for a token.
        shadowOf(manager).addAccount(gmail);
        EmergencyPreferenceFragment f = (EmergencyPreferenceFragment) open("emergency");
        f.onActivityResult(888, -1, new Intent().putExtra("authAccount", gmail.name).putExtra("accountType", gmail.type));
        shadowOf(Looper.getMainLooper()).idle();

        // Google asks the user first; the user allows
        ShadowActivity.IntentForResult consent = shadowOf(f.getActivity()).getNextStartedActivityForResult();
        assertEquals(EmergencyHelper.REQUEST_ACCOUNT_PERMISSION, consent.requestCode);
        // The token is set before the consent result arrives, so the request made after consent
        // returns token-1.
        manager.setAuthToken(gmail, EmergencyHelper.MAIL_SCOPE, "token-1");
        shadowOf(f.getActivity()).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-1", SettingsStore.getString("ref_key_token", null));
    }

    @Test
    public void findPhoneSwitchesAreSaved() {
        PreferenceFragment f = open("find_phone");
        TwoStatePreference notify = (TwoStatePreference) f.findPreference("ref_key_find_phone_notify");
        // The notify switch starts checked on a fresh app, and each click writes false to the
        // store.
        assertTrue(notify.isChecked());
        notify.performClick(f.getPreferenceScreen());
        assertFalse(SettingsStore.getBoolean("ref_key_find_phone_notify", true));
        ((TwoStatePreference) f.findPreference("ref_key_find_phone_enabled")).performClick(f.getPreferenceScreen());
        assertFalse(SettingsStore.getBoolean("ref_key_find_phone_enabled", true));
    }
}
