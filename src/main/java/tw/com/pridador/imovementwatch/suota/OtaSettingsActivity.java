/*
 * A screen for firmware update checks. It has a switch that starts from ref_key_ota_auto_check and
 * uses AutoCheckListener, and a button that uses CheckNowClickListener, both built with the
 * activity. setAutoCheck arms or cancels a repeating wake-up alarm sent to AlarmReceiver with the
 * ACTION_OTA_AUTO_CHECK action. showCheckDialog asks for confirmation with the activity as the OK
 * handler, so confirming runs onClick, which calls GetFWInfoIntentService.startFetch for the
 * device address from AppUtils.
 */
package tw.com.pridador.imovementwatch.suota;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.data.SettingsStore;
import app.ota.AutoCheckListener;
import app.ota.CheckNowClickListener;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.receiver.AlarmReceiver;

/**
 * Firmware update settings: a switch for the periodic check (ref_key_ota_auto_check) and a
 * button that checks now. The periodic check is an alarm that AlarmReceiver turns into
 * GetFWInfoIntentService.startFetch.
 */
public class OtaSettingsActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
    /**
     * This action marks the alarm intent, and the same action builds the PendingIntent both for
     * arming and for cancelling.
     */
    public static String otaAutoCheckAction = "ACTION_OTA_AUTO_CHECK";

    /**
     * Arms a daily alarm, first due a day after the last check (at once when that has passed),
     * or cancels it.
     */
    public static void setAutoCheck(boolean enabled) {
        // Uses the application instance, so the alarm can be set or cancelled without an activity.
        Context context = MyApplication.instance;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(otaAutoCheckAction);
        // Each call uses the same receiver, action and request code 0, so the PendingIntent
        // matches the one armed earlier and cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (enabled) {
            long lastCheck = SettingsStore.getLong("ref_key_ota_last_check_time", 0);
            // With last check at time T, the first trigger is at T + 24 h and then every 24 h.
            // With no stored check (0), the first trigger lies long in the past, so it fires at
            // once.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, lastCheck + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        else {
            alarmMgr.cancel(pendingIntent);
        }
    }

    public static void showCheckDialog(OtaSettingsActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.ota_check_confirm)
                .setPositiveButton(android.R.string.ok, activity)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_settings);

        // use custom layout "actionbar"
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            // Setting only DISPLAY_SHOW_CUSTOM turns off the other display flags and shows the
            // custom layout, whose title view is then given the screen name.
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionbar.setCustomView(R.layout.actionbar);
            // This must come after setDisplayOptions, which cleared the home-as-up flag along with
            // the others.
            actionbar.setDisplayHomeAsUpEnabled(true);

            View ab = actionbar.getCustomView();
            TextView title = ab.findViewById(R.id.action_bar_title);
            title.setText(R.string.ota_fw_check);
        }

        CompoundButton autoCheck = findViewById(R.id.ota_auto_check);
        // The switch starts from the stored flag, off by default. It is set before the listener is
        // attached, so this first state does not trigger the listener.
        autoCheck.setChecked(SettingsStore.getBoolean("ref_key_ota_auto_check", false));
        autoCheck.setOnCheckedChangeListener(new AutoCheckListener(this));
        findViewById(R.id.ota_check_now).setOnClickListener(new CheckNowClickListener(this));
    }

    /**
     * OK of the check dialog: the result comes back as a notification and CheckUpdateActivity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        GetFWInfoIntentService.startFetch(this, AppUtils.getDeviceAddress(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow of the action bar behaves like Back.
        case android.R.id.home:
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
