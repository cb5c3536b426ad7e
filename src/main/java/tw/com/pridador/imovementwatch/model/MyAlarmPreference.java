/*
 * Preference that stores an alarm as a string of the form "hour:minute;d0,d1,d2,d3,d4,d5,d6" and
 * edits it in a dialog with a TimePicker and seven weekday toggles. onSetInitialValue parses the
 * stored string into hour, minute and weekdays, onBindDialogView copies them into the dialog
 * views, and onDialogClosed reads them back, persists the string and sends the alarm to the watch.
 * The row also carries a switch bound to an alarm1 or alarm2 enabled flag, chosen by whether the
 * key contains "1".
 */
package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import app.data.AlarmPreferenceCheckListener;
import app.data.AlarmPreferenceClickListener;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class MyAlarmPreference extends DialogPreference {
    public int hour = 0;
    public int minute = 0;
    /**
     * One entry per weekday toggle, 1 for on and 0 for off; index 0 goes with weekdayToggle1 and
     * index 6 with weekdayToggle7.
     */
    public int[] weekdays = new int[]{0, 0, 0, 0, 0, 0, 0};
    /**
     * Captured once, after the superclass constructor has read the title from XML, so each
     * setTitle below appends the time to the base title instead of to a title that already holds
     * one.
     */
    public String title = getTitle().toString();


    public TimePicker timePicker = null;
    public ToggleButton weekdayToggle1;
    public ToggleButton weekdayToggle2;
    public ToggleButton weekdayToggle3;
    public ToggleButton weekdayToggle4;
    public ToggleButton weekdayToggle5;
    public ToggleButton weekdayToggle6;
    public ToggleButton weekdayToggle7;

    public MyAlarmPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String str;
        if (restoreValue) {
            // With no default, the fallback is midnight with no weekdays set.
            str = getPersistedString((defaultValue == null) ? "00:00;0,0,0,0,0,0,0" : defaultValue.toString());
        } else {
            str = defaultValue.toString();
        }
        // For example "7:5;1,0,0,0,0,0,1" gives hour 7 and minute 5, and the weekday loop then
        // sets weekdays[0] and weekdays[6] to 1.
        hour = Integer.parseInt(str.split(";")[0].split(":")[0]);
        minute = Integer.parseInt(str.split(";")[0].split(":")[1]);
        for (int i = 0; i < weekdays.length; i++) {
            String[] parsed = str.split(";");
            // A string with no part after ";" leaves every weekday at 0.
            if (parsed.length == 2) {
                weekdays[i] = Integer.parseInt(str.split(";")[1].split(",")[i]);
            } else {
                weekdays[i] = 0;
            }
        }
        // The time is shown in the title, e.g. base title plus six spaces plus "07:05", because
        // getSummary returns null.
        setTitle(title + "      " + formatTime());
    }

    public static void showDialogWith(MyAlarmPreference preference, Bundle state) {
        preference.showDialog(state);
    }

    public String formatTime() {
        // Both values are zero-padded to two digits, so hour 7 and minute 5 give "07:05".
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    @Override
    public CharSequence getSummary() {
        return null;
    }

    @Override
    public View onCreateDialogView() {
        // The inflated views are kept in fields because onBindDialogView and onDialogClosed read
        // them after this returns.
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View layout = mInflater.inflate(R.layout.my_alarmclock_picker, null);

        timePicker = (TimePicker) layout.findViewById(R.id.timePicker);

        weekdayToggle1 = (ToggleButton) layout.findViewById(R.id.button_weekday_1);
        weekdayToggle2 = (ToggleButton) layout.findViewById(R.id.button_weekday_2);
        weekdayToggle3 = (ToggleButton) layout.findViewById(R.id.button_weekday_3);
        weekdayToggle4 = (ToggleButton) layout.findViewById(R.id.button_weekday_4);
        weekdayToggle5 = (ToggleButton) layout.findViewById(R.id.button_weekday_5);
        weekdayToggle6 = (ToggleButton) layout.findViewById(R.id.button_weekday_6);
        weekdayToggle7 = (ToggleButton) layout.findViewById(R.id.button_weekday_7);

        return layout;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        weekdayToggle1.setChecked((weekdays[0] == 1));
        weekdayToggle2.setChecked((weekdays[1] == 1));
        weekdayToggle3.setChecked((weekdays[2] == 1));
        weekdayToggle4.setChecked((weekdays[3] == 1));
        weekdayToggle5.setChecked((weekdays[4] == 1));
        weekdayToggle6.setChecked((weekdays[5] == 1));
        weekdayToggle7.setChecked((weekdays[6] == 1));
    }

    @Override
    public void onBindView(View view) {
        setTitle(title + "      " + formatTime());
        // Find the widget frame that holds the enable switch
        int vId = 0;
        View child = null;
        // Walks the row's children until the one with id widget_frame; the row layout must contain
        // such a child.
        do {
            child = ((ViewGroup) view).getChildAt(vId);
            vId++;
        } while (child.getId() != android.R.id.widget_frame);
        Switch sw = (Switch) child.findViewById(R.id.widgetSwitch);
        String key;
        // A key containing "1" uses the alarm1 enabled flag; every other key uses alarm2.
        if (getKey().contains("1")) {
            key = "ref_key_notify_alarm1_enabled";
        } else {
            key = "ref_key_notify_alarm2_enabled";
        }
        boolean checked = getSharedPreferences().getBoolean(key, false);
        // A reused row's switch may still hold the other alarm row's listener.
        sw.setOnCheckedChangeListener(null);
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener(new AlarmPreferenceCheckListener(this, key));
        // The whole row gets a click listener, which receives this preference.
        view.setOnClickListener(new AlarmPreferenceClickListener(this));
        super.onBindView(view);

    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
            weekdays[0] = weekdayToggle1.isChecked() ? 1 : 0;
            weekdays[1] = weekdayToggle2.isChecked() ? 1 : 0;
            weekdays[2] = weekdayToggle3.isChecked() ? 1 : 0;
            weekdays[3] = weekdayToggle4.isChecked() ? 1 : 0;
            weekdays[4] = weekdayToggle5.isChecked() ? 1 : 0;
            weekdays[5] = weekdayToggle6.isChecked() ? 1 : 0;
            weekdays[6] = weekdayToggle7.isChecked() ? 1 : 0;
            setTitle(title + "      " + formatTime());

            // Written without padding, e.g. 7:05 on Sunday-index 0 only gives "7:5;1,0,0,0,0,0,0";
            // onSetInitialValue parses that form back.
            String time = String.valueOf(hour) + ":" + String.valueOf(minute) + ";" +
                    weekdays[0] + "," + weekdays[1] + "," + weekdays[2] + "," + weekdays[3] + "," + weekdays[4] + "," + weekdays[5] + "," + weekdays[6];
            // The string is stored and sent only if the change listener accepts it.
            if (callChangeListener(time)) {
                persistString(time);
                sendToWatch();
            }
        }
    }

    /** Sends this row's alarm to the watch when it is connected, as PreferenceAlarmClockActivity does. */
    public void sendToWatch() {
        BluetoothLeService service = ((MyApplication) MyApplication.instance).bluetoothService;
        // Sends only when the service exists and its connectionState is 2; otherwise the stored
        // value is not sent now.
        if (service != null && service.connectionState == 2) {
            if (getKey().contains("1")) {
                service.sendAlarm1();
            } else {
                service.sendAlarm2();
            }
        }
    }
}
