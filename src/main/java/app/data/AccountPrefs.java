/*
 * Stores and reads three account strings (account type, token and Google account) under fixed keys
 * through SettingsStore; the setters use the asynchronous apply path, and each getter returns null
 * until its key has been written.
 */
package app.data;

import android.content.Context;

public class AccountPrefs{

    /**
     * The context is not kept, because all storage goes through SettingsStore's static
     * preferences.
     */
    public AccountPrefs(Context context) {
    }

    public void setAccountType(String type) {
        SettingsStore.putString2("ref_key_account_type", type);
    }

    public String getAccountType() {

        return SettingsStore.getString("ref_key_account_type", null);
    }

    public void setToken(String token) {
        SettingsStore.putString2("ref_key_token", token);
    }

    public String getToken() {

        return SettingsStore.getString("ref_key_token", null);
    }

    public void setGoogleAccount(String account) {
        SettingsStore.putString2("ref_key_google_account", account);
    }

    public String getGoogleAccount() {
        return SettingsStore.getString("ref_key_google_account", null);
    }
}
