/*
 * Formats chart values as whole numbers by casting them to long, which drops the fraction toward
 * zero.
 */
package app.ui;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class WholeNumberFormatter implements ValueFormatter
{
	public WholeNumberFormatter(BreakWeekReportFragment fragment)
	{
		
	}

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
	{
		// For example, 12.9 prints "12" and -3.7 prints "-3".
		return "" + (long) value;
	}
	
}
