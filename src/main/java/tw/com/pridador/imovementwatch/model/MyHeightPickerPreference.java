package tw.com.pridador.imovementwatch.model;

import android.content.Context;
import android.util.AttributeSet;

import tw.com.pridador.imovementwatch.R;

/**
 * Height preference, stored as text in whole centimetres (170 when unset, 100 to 250). With the
 * "Imperial" unit the picker and the summary show inches.
 */
public class MyHeightPickerPreference extends UnitPickerPreference {
    public static final double CM_PER_INCH = 2.54;

    public MyHeightPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 170, 100, 250, CM_PER_INCH, R.string.height_unit, R.string.height_unit_imperial);
    }
}
