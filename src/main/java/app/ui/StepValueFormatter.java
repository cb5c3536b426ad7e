/*
 * Formats chart values as whole step counts by casting to long, which drops any fraction, so
 * 1234.7 shows as "1234".
 */
package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;

public class StepValueFormatter implements ValueFormatter {
    public StepValueFormatter(WeekReportFragment weekReportFragment) {

    }

    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        return "" + (long)v;
    }
}
