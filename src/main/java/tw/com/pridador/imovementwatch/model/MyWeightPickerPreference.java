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
 * Weight preference, stored as text in whole kilograms. With the "Imperial" unit the picker and
 * the summary show pounds.
 */
public class MyWeightPickerPreference extends DialogPreference {
    public static final double KG_PER_POUND = 0.45359237;
    public int defaultWeight = 60;
    public int minWeight = 30;
    public int maxWeight = 200;
    public String unit;
    public NumberPicker numberPicker;

    public MyWeightPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public int getWeightKg() {
        try {
            return Integer.parseInt(getPersistedString(String.valueOf(defaultWeight)).trim());
        } catch (NumberFormatException e) {
            return defaultWeight;
        }
    }

    @Override
    public CharSequence getSummary() {
        if (isImperial()) {
            return Math.round(getWeightKg() / KG_PER_POUND) + MyApplication.getAppString(R.string.weight_unit_imperial);
        }
        return getWeightKg() + MyApplication.getAppString(R.string.weight_unit);
    }

    @Override
    public View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.my_steps_target_picker, null);
        numberPicker = (NumberPicker) layout.findViewById(R.id.numberPicker);
        numberPicker.setWrapSelectorWheel(false);
        if (isImperial()) {
            numberPicker.setMinValue((int) Math.round(minWeight / KG_PER_POUND));
            numberPicker.setMaxValue((int) Math.round(maxWeight / KG_PER_POUND));
            numberPicker.setValue((int) Math.round(getWeightKg() / KG_PER_POUND));
        } else {
            numberPicker.setMinValue(minWeight);
            numberPicker.setMaxValue(maxWeight);
            numberPicker.setValue(getWeightKg());
        }
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value = numberPicker.getValue();
            String kg = String.valueOf(isImperial() ? (int) Math.round(value * KG_PER_POUND) : value);
            if (callChangeListener(kg)) {
                persistString(kg);
            }
        }
        setSummary(getSummary());
    }
}
