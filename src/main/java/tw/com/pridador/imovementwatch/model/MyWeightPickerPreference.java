package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.util.AttributeSet;

import tw.com.pridador.imovementwatch.R;

/**
 * Weight preference, stored as text in whole kilograms (60 when unset, 30 to 200). With the
 * "Imperial" unit the picker and the summary show pounds.
 */
public class MyWeightPickerPreference extends UnitPickerPreference {
    public static final double KG_PER_POUND = 0.45359237;

    public MyWeightPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 60, 30, 200, KG_PER_POUND, R.string.weight_unit, R.string.weight_unit_imperial);
    }
}
