/*
 * Dialog button handler that sends the user to the system add-account settings screen, started
 * from the host fragment rather than from the dialog itself.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 按下後跳轉前往加入帳戶的設定頁面
 */
public class AddAccountClickListener implements DialogInterface.OnClickListener {

    public final EmergencyPreferenceFragment host;

    public AddAccountClickListener(EmergencyPreferenceFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        host.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
    }
}
