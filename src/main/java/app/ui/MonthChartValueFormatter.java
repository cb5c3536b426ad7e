/*
 * Chart value formatter that prints each value as a whole number, using only the float value, not
 * the entry, index or view port.
 */
package app.ui;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class MonthChartValueFormatter implements ValueFormatter {
    public MonthChartValueFormatter(MonthChartFragment owner) {
    }

    /**
     * Negative values also truncate toward zero, so -2.7 is shown as "-2".
     */
    @Override
    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler h) {
        // Truncates toward zero, so 1234.9 is shown as "1234".
        return "" + (long) value;
    }
}
