/*
 * Chart value formatter that prints each value as a whole number by casting to long, which
 * truncates toward zero: 12.0 becomes 12 and 2.7 becomes 2.
 */
package app.ui;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class LongValueFormatter implements ValueFormatter {

    /**
     * The fragment passed in is not kept.
     */
    public LongValueFormatter(BreakReportFragment breakReportFragment) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
        return "" + (long) value;
    }

}
