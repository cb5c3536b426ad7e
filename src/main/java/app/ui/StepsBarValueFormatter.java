/*
 * Formats bar values as whole numbers by truncating toward zero, so 1234.9 shows "1234". Unlike
 * the axis formatter, zero still shows "0".
 */
package app.ui;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class StepsBarValueFormatter implements ValueFormatter {
	public StepsBarValueFormatter(StepsPeriodFragment frag) {
	}
	
	@Override
	public String getFormattedValue(float value,
			 Entry entry,
			 int indexByvalue,
			 ViewPortHandler viewPortHandler) {
        // The fraction is cut off, not rounded.
        return "" + ((long) value);
	}
}
