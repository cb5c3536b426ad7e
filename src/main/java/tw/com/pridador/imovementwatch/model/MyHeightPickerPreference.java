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
 * Height preference, stored as text in whole centimetres. With the "Imperial" unit the picker and
 * the summary show inches.
 */
public class MyHeightPickerPreference extends DialogPreference {
    public static final double CM_PER_INCH = 2.54;
    public int defaultHeight = 170;
    public int minHeight = 100;
    public int maxHeight = 250;
    public String unit;
    public NumberPicker numberPicker;

    public MyHeightPickerPreference(Context context, AttributeSet attrs) {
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

    public int getHeightCm() {
        try {
            return Integer.parseInt(getPersistedString(String.valueOf(defaultHeight)).trim());
        } catch (NumberFormatException e) {
            return defaultHeight;
        }
    }

    @Override
    public CharSequence getSummary() {
        if (isImperial()) {
            return Math.round(getHeightCm() / CM_PER_INCH) + MyApplication.getAppString(R.string.height_unit_imperial);
        }
        return getHeightCm() + MyApplication.getAppString(R.string.height_unit);
    }

    @Override
    public View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.my_steps_target_picker, null);
        numberPicker = (NumberPicker) layout.findViewById(R.id.numberPicker);
        numberPicker.setWrapSelectorWheel(false);
        if (isImperial()) {
            numberPicker.setMinValue((int) Math.round(minHeight / CM_PER_INCH));
            numberPicker.setMaxValue((int) Math.round(maxHeight / CM_PER_INCH));
            numberPicker.setValue((int) Math.round(getHeightCm() / CM_PER_INCH));
        } else {
            numberPicker.setMinValue(minHeight);
            numberPicker.setMaxValue(maxHeight);
            numberPicker.setValue(getHeightCm());
        }
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value = numberPicker.getValue();
            String cm = String.valueOf(isImperial() ? (int) Math.round(value * CM_PER_INCH) : value);
            if (callChangeListener(cm)) {
                persistString(cm);
            }
        }
        setSummary(getSummary());
    }
}
