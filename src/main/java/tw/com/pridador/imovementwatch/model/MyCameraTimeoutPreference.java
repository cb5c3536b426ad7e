/*
 * Preference for a whole-number period chosen with a NumberPicker from 5 to 40, default 20, stored
 * as an int; the summary shows the stored value followed by a unit string from resources.
 */
package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import tw.com.pridador.imovementwatch.R;

public class MyCameraTimeoutPreference extends DialogPreference {
    public int defaultTimeout = 20;
    public int timeout = 20;
    public int minTimeout = 5;
    public int maxTimeout = 40;
    public NumberPicker numberPicker;
    public String unitLabel;

    public MyCameraTimeoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogTitle(R.string.long_term_camera_period);
        unitLabel = context.getString(R.string.steps_time_minutes);
    }

    @Override
    public CharSequence getSummary() {
        // Reads the stored value on every call, falling back to the timeout field when nothing is
        // stored yet.
        return getPersistedInt(timeout) + unitLabel;
    }

    @Override
    public View onCreateDialogView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.my_camera_timeout_picker, null);
        numberPicker = (NumberPicker) layout.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(minTimeout);
        numberPicker.setMaxValue(maxTimeout);
        // Without wrapping, scrolling past 40 stops there instead of jumping to 5.
        numberPicker.setWrapSelectorWheel(false);
        // Reloaded on each open so the picker starts at the stored value, not at a value left from
        // a cancelled dialog.
        timeout = getPersistedInt(defaultTimeout);
        numberPicker.setValue(timeout);
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            timeout = numberPicker.getValue();
            if (callChangeListener(timeout)) {
                persistInt(timeout);
            }
        }
        // The summary is refreshed on both OK and Cancel.
        setSummary(getSummary());
    }
}
