/*
 * Formats left y-axis labels as whole step counts by truncating fractions, and leaves the zero
 * label blank. For example, 3300.7 shows "3300".
 */
package app.ui;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class StepsAxisFormatter implements YAxisValueFormatter {
	public StepsAxisFormatter(StepsPeriodFragment frag) {
	}
	
	@Override
	public String getFormattedValue(float value, YAxis yAxis) {
        // A blank zero label keeps the bottom of the axis unlabeled.
        return ((value != 0.0f) ? "" + ((long) value) : "");
	}
}
