/*
 * A dialog preference that keeps a whole metric number as a persisted string. When the unit is
 * "Imperial" it shows the number converted by dividing by metricPerImperial and rounding. The unit
 * is read from AppUtils at construction and can be switched with setUnit, which only refreshes the
 * summary. The dialog view builds a NumberPicker bounded by the converted min and max. Closing
 * with OK converts the picked value back to metric, offers it to the change listener and persists
 * it, and the summary is then redrawn.
 */
package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import app.util.AppUtils;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

/**
 * Number picker preference stored as text in whole metric units. With the "Imperial" unit the
 * picker and the summary show the imperial unit, metricPerImperial metric units each.
 */
public class UnitPickerPreference extends DialogPreference {
    /**
     * Used when nothing is persisted yet and when the persisted text does not parse as an integer.
     */
    public final int defaultValue;
    public final int minValue;
    public final int maxValue;
    /**
     * The number of metric units in one imperial unit, e.g. 2.54 per inch or 0.45359237 per pound
     * in the subclasses.
     */
    public final double metricPerImperial;
    /**
     * These are string resource ids, and getSummary appends their text after the number.
     */
    public final int unitText;
    public final int imperialUnitText;
    public String unit;
    public NumberPicker numberPicker;

    public UnitPickerPreference(Context context, AttributeSet attrs, int defaultValue, int minValue, int maxValue,
                                double metricPerImperial, int unitText, int imperialUnitText) {
        super(context, attrs);
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.metricPerImperial = metricPerImperial;
        this.unitText = unitText;
        this.imperialUnitText = imperialUnitText;
        unit = AppUtils.getUnitSystem();
    }

    /** Changes the unit shown ("Imperial" or any other value for metric); the stored value stays. */
    public void setUnit(String unit) {
        this.unit = unit;
        setSummary(getSummary());
    }

    public boolean isImperial() {
        return "Imperial".equals(unit);
    }

    /** The stored value in metric units. */
    public int getMetricValue() {
        try {
            // trim lets text with surrounding spaces still parse, and any text that is not an
            // integer falls back to defaultValue.
            return Integer.parseInt(getPersistedString(String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int toImperial(int metric) {
        // Rounds to the nearest whole imperial unit: 170 / 2.54 = 66.93, which is shown as 67.
        return (int) Math.round(metric / metricPerImperial);
    }

    @Override
    public CharSequence getSummary() {
        if (isImperial()) {
            return toImperial(getMetricValue()) + MyApplication.getAppString(imperialUnitText);
        }
        return getMetricValue() + MyApplication.getAppString(unitText);
    }

    @Override
    public View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.my_steps_target_picker, null);
        numberPicker = (NumberPicker) layout.findViewById(R.id.numberPicker);
        // With wrapping off, scrolling stops at the bounds instead of jumping from max back to
        // min.
        numberPicker.setWrapSelectorWheel(false);
        if (isImperial()) {
            // The bounds are converted as well, so 100 to 250 cm becomes a wheel from 39 to 98
            // inches.
            numberPicker.setMinValue(toImperial(minValue));
            numberPicker.setMaxValue(toImperial(maxValue));
            numberPicker.setValue(toImperial(getMetricValue()));
        } else {
            numberPicker.setMinValue(minValue);
            numberPicker.setMaxValue(maxValue);
            numberPicker.setValue(getMetricValue());
        }
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value = numberPicker.getValue();
            // Multiplying and rounding returns the value to metric. A confirmed 67 in gives 67 *
            // 2.54 = 170.18, stored as "170", and 66 in gives 167.64, stored as "168".
            String metric = String.valueOf(isImperial() ? (int) Math.round(value * metricPerImperial) : value);
            // A listener that returns false vetoes the change and nothing is persisted, but the
            // summary is still refreshed below.
            if (callChangeListener(metric)) {
                persistString(metric);
            }
        }
        setSummary(getSummary());
    }
}
