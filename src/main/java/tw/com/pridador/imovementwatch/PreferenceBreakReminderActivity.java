/*
 * Edits a break-reminder time range and two silence switches. The range is stored under the
 * "ref_key" extra as "HH:mm-HH:mm" (start-end, default 21:00-08:00). The switches are stored under
 * fixed keys. onResume shows the stored start and end in two text views. onCreate builds a single
 * dialog around a MyTimePicker that both rows use; it hands the activity itself to the row click
 * listeners and to the OK listener. The public fields, updatePickerTime and the static getters are
 * therefore the state shared with those listeners.
 */
package tw.com.pridador.imovementwatch;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.data.SettingsStore;
import app.ui.BreakSilenceVibrateListener;
import app.ui.BreakSilenceRingingListener;
import app.ui.BreakTimeSetListener;
import app.ui.BreakStartTimeClickListener;
import app.ui.BreakEndTimeClickListener;

import java.util.Locale;

import tw.com.pridador.imovementwatch.model.MyTimePicker;

public class PreferenceBreakReminderActivity extends AppCompatActivity {
    
    /**
     * Built once in onCreate and reused for both the start and the end field.
     */
    public AlertDialog timePickerDialog;
    public MyTimePicker timePicker;
    /**
     * The range used when nothing is stored. It is set in onCreate, so the static getters and
     * updatePickerTime depend on onCreate having run.
     */
    public String timeRange;
    /**
     * 1 selects the start time in updatePickerTime; any other value selects the end time.
     */
    public int selectedField;
    public String refKey;
    public TextView startTimeView;
    public TextView endTimeView;
    
    /**
     * Returns the part after "-", e.g. "08:00" for "21:00-08:00". A stored string without "-"
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getEndTime(PreferenceBreakReminderActivity activity) {
        return SettingsStore.getString(activity.refKey, activity.timeRange).split("-")[1];
    }

    public static String getStartTime(PreferenceBreakReminderActivity activity) {
        return SettingsStore.getString(activity.refKey, activity.timeRange).split("-")[0];
    }

    /**
     * Loads the selected half of the stored range into the dialog's picker. For example, with
     * selectedField 1 and "22:30-07:15" stored, the picker shows hour 22, minute 30.
     */
    public void updatePickerTime() {
        String timeSettings;

        // load settings
        if (this.selectedField == 1) {
            timeSettings = SettingsStore.getString(this.refKey, this.timeRange).split("-")[0]; // 開始時間
        } else {
            timeSettings = SettingsStore.getString(this.refKey, this.timeRange).split("-")[1]; // 結束時間
        }

        // Apply settings
        String[] tokens = timeSettings.split(":");
        int hour = Integer.parseInt(tokens[0]);
        int minute = Integer.parseInt(tokens[1]);

        this.timePicker.setCurrentHour(hour);
        this.timePicker.setCurrentMinute(minute);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_break_time_picker);

        MyApplication application = (MyApplication) getApplicationContext();

        Intent intent = getIntent();
        this.refKey = intent.getStringExtra("ref_key");
        // The default range crosses midnight, with the start later than the end; nothing here
        // requires start to come before end.
        this.timeRange = "21:00-08:00";

        this.startTimeView = findViewById(R.id.tvStartTime);
        this.endTimeView = findViewById(R.id.tvEndTime);

        Switch switchView = findViewById(R.id.switch_br_silence_vibrate);
        // The switch states use their own fixed keys rather than refKey, so they do not depend on
        // the extra.
        switchView.setChecked(SettingsStore.getBoolean("ref_key_br_silence_vibrate", false));
        switchView.setOnCheckedChangeListener(new BreakSilenceVibrateListener(this));

        Switch switchView2 = findViewById(R.id.switch_br_silence_ring);
        switchView2.setChecked(SettingsStore.getBoolean("ref_key_br_silence_ringing", false));
        switchView2.setOnCheckedChangeListener(new BreakSilenceRingingListener(this));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 16: show custom view
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ((TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title)).setText (R.string.br_settings_title);
        }

        // The picker is inflated from its own layout and becomes the dialog's content view below,
        // rather than part of this activity's layout.
        this.timePicker = (MyTimePicker) LayoutInflater.from(this).inflate (R.layout.my_time_picker, (ViewGroup) findViewById (R.id.myTimePicker));
        
        this.timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        builder.setView(this.timePicker);
        BreakTimeSetListener timeSetListener = new BreakTimeSetListener (this);
        // OK runs BreakTimeSetListener. Cancel has a null listener, so it only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, timeSetListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        this.timePickerDialog = builder.create ();

        RelativeLayout layoutStartTime = findViewById(R.id.layoutStartTime);
        RelativeLayout layoutEndTime = findViewById(R.id.layoutEndTime);

        layoutStartTime.setOnClickListener(new BreakStartTimeClickListener(this));
        layoutEndTime.setOnClickListener(new BreakEndTimeClickListener(this));
    }

    /**
     * Re-parses the stored range and zero-pads it for display, so a stored "8:5-21:0" shows as
     * "08:05" and "21:00". The same format problems as in getStartTime throw here.
     */
    public void showTimeRange(String defaultValue) {
        String[] timeRange = SettingsStore.getString(this.refKey, defaultValue).split("-");

        String[] startTimeParts = timeRange[0].split(":");
        String[] endTimeParts = timeRange[1].split(":");

        int startHour = Integer.parseInt(startTimeParts[0]);
        int startMinute = Integer.parseInt(startTimeParts[1]);

        int endHour = Integer.parseInt(endTimeParts[0]);
        int endMinute = Integer.parseInt(endTimeParts[1]);

        // Format the time as "HH:mm"
        String startTime = String.format(Locale.getDefault(), "%02d:%02d", startHour, startMinute);
        String endTime = String.format(Locale.getDefault(), "%02d:%02d", endHour, endMinute);

        // Set the formatted time to the TextViews
        this.startTimeView.setText(startTime);
        this.endTimeView.setText(endTime);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Apply settings
        this.showTimeRange("21:00-08:00");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
