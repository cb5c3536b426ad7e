/*
 * Lets the user edit one alarm, stored under the settings key passed as the "ref_key" extra. The
 * alarm is kept as a string such as "7:30;1,0,1,1,1,0,0": hour and minute before the semicolon,
 * then seven comma-separated weekday flags. onCreate binds a time picker and seven toggle buttons
 * and titles the action bar from the key. onResume loads the stored string into the widgets
 * through applySettings. onPause reads the widgets back, writes the same format and, when the
 * Bluetooth service is connected, sends alarm 1 or alarm 2. The hour, minute and weekdayFlags
 * fields carry values between these steps.
 */
package tw.com.pridador.imovementwatch;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.data.SettingsStore;

public class PreferenceAlarmClockActivity extends AppCompatActivity
{
    /**
     * hour and minute hold the values last parsed from storage or read from the picker, and are 0
     * until then.
     */
    public int             hour          = 0;
    public int             minute        = 0;
    public TimePicker      timePicker    = null;
    public ToggleButton    weekday1Button;
    public ToggleButton    weekday2Button;
    public ToggleButton    weekday3Button;
    public ToggleButton    weekday4Button;
    public ToggleButton    weekday5Button;
    public ToggleButton    weekday6Button;
    public ToggleButton    weekday7Button;
    public String          refKey;
    /**
     * One entry per toggle button, in the order weekday1Button to weekday7Button: 1 means checked,
     * 0 means not. The length of 7 has to match both the parse loop and the seven values written
     * in onPause.
     */
    public int[]           weekdayFlags  = { 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Assigned in onCreate and read in onPause to reach bluetoothService.
     */
    public MyApplication application;

    /**
     * Parses "H:M;f,f,f,f,f,f,f" and pushes it into the widgets, so it needs the views bound in
     * onCreate. For example, "7:05;1,0,0,0,0,0,1" gives hour 7, minute 5 (parseInt accepts "05")
     * and only the first and last flags set. Non-numeric parts throw NumberFormatException, and a
     * time without a colon throws ArrayIndexOutOfBoundsException.
     */
    public void applySettings(String defaultValue)
    {
        // load settings
        String value = SettingsStore.getString(this.refKey, defaultValue);
        String[] tokens;

        // hour & minute
        tokens = value.split(";");
        tokens = tokens[0].split(":");
        this.hour = Integer.parseInt(tokens[0]);

        // value is split again because tokens was overwritten above, and this yields the same time
        // part.
        tokens = value.split(";");
        tokens = tokens[0].split(":");
        this.minute = Integer.parseInt(tokens[1]);

        // weekday flags
        for (int i = 0; i < this.weekdayFlags.length; i++) {
            tokens = value.split(";");
            // A string with no ";" part, such as "7:05", leaves every flag at 0. A flags part with
            // fewer than seven values throws ArrayIndexOutOfBoundsException.
            this.weekdayFlags[i] = tokens.length == 2
                ? Integer.parseInt(tokens[1].split(",")[i])
                : 0;
        }

        // Apply settings
        this.timePicker.setCurrentHour(this.hour);
        this.timePicker.setCurrentMinute(this.minute);

        // Any stored flag other than 1 leaves its button unchecked.
        this.weekday1Button.setChecked(this.weekdayFlags[0] == 1);
        this.weekday2Button.setChecked(this.weekdayFlags[1] == 1);
        this.weekday3Button.setChecked(this.weekdayFlags[2] == 1);
        this.weekday4Button.setChecked(this.weekdayFlags[3] == 1);
        this.weekday5Button.setChecked(this.weekdayFlags[4] == 1);
        this.weekday6Button.setChecked(this.weekdayFlags[5] == 1);
        this.weekday7Button.setChecked(this.weekdayFlags[6] == 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_alarmclock_picker);
        this.application = (MyApplication) this.getApplicationContext();

        this.timePicker = (TimePicker) findViewById(R.id.timePicker);
        // Follows the device's 12/24-hour setting; this only changes the display, not the values
        // read back.
        this.timePicker.setIs24HourView(DateFormat.is24HourFormat(this)
            ? true : false);
        this.weekday1Button = (ToggleButton) findViewById(R.id.button_weekday_1);
        this.weekday2Button = (ToggleButton) findViewById(R.id.button_weekday_2);
        this.weekday3Button = (ToggleButton) findViewById(R.id.button_weekday_3);
        this.weekday4Button = (ToggleButton) findViewById(R.id.button_weekday_4);
        this.weekday5Button = (ToggleButton) findViewById(R.id.button_weekday_5);
        this.weekday6Button = (ToggleButton) findViewById(R.id.button_weekday_6);
        this.weekday7Button = (ToggleButton) findViewById(R.id.button_weekday_7);

        Intent intent = getIntent();
        // refKey picks both the stored alarm and the one sent. "ref_key_notify_alarm1_clock" means
        // alarm 1, and any other value, including null, takes the alarm 2 branches here and in
        // onPause.
        this.refKey = intent.getStringExtra ("ref_key");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 16: show custom view
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (this.refKey != null && this.refKey.equals("ref_key_notify_alarm1_clock")) {
                ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText (
                    R.string.settings_alarm1
                );
            } else {
                ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText (
                    R.string.settings_alarm2
                );
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // load values
        this.hour = this.timePicker.getCurrentHour();
        this.minute = this.timePicker.getCurrentMinute();
        this.weekdayFlags[0] = this.weekday1Button.isChecked() ? 1 : 0;
        this.weekdayFlags[1] = this.weekday2Button.isChecked() ? 1 : 0;
        this.weekdayFlags[2] = this.weekday3Button.isChecked() ? 1 : 0;
        this.weekdayFlags[3] = this.weekday4Button.isChecked() ? 1 : 0;
        this.weekdayFlags[4] = this.weekday5Button.isChecked() ? 1 : 0;
        this.weekdayFlags[5] = this.weekday6Button.isChecked() ? 1 : 0;
        this.weekdayFlags[6] = this.weekday7Button.isChecked() ? 1 : 0;

        // store values
        String value = String.valueOf(this.hour) +
            ":" + String.valueOf(this.minute) +
            ";" + this.weekdayFlags[0] +
            "," + this.weekdayFlags[1] +
            "," + this.weekdayFlags[2] +
            "," + this.weekdayFlags[3] +
            "," + this.weekdayFlags[4] +
            "," + this.weekdayFlags[5] +
            "," + this.weekdayFlags[6];
        // Saving in onPause stores the edit whenever the screen is left, including through the
        // back or up arrow; there is no separate save action.
        SettingsStore.putString(this.refKey, value);

        // send alarm
        if (this.application.bluetoothService != null && this.application.bluetoothService.connectionState == BluetoothProfile.STATE_CONNECTED) {
            if (this.refKey != null && this.refKey.equals("ref_key_notify_alarm1_clock")) {
                this.application.bluetoothService.sendAlarm1 ();
            } else {
                this.application.bluetoothService.sendAlarm2 ();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Apply settings
        this.applySettings("08:00;1,1,1,1,1,1,1");
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId ()) {
            case android.R.id.home:
                // The action bar's up arrow behaves like the back button.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected (item);
    }
}
