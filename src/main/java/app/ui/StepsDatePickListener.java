/*
 * Applies a date chosen in the picker to the steps screen. It sets the year, month and day on a
 * calendar that already holds the old selected date, stores the result as the activity's selected
 * date, and redraws the fragment's chart so that it ends on that day.
 */
package app.ui;

import java.util.Calendar;

import app.ui.dialog.DatePickerDialog;

public class StepsDatePickListener implements DatePickerDialog.DateSetCallback {
	public StepsDatePickListener(StepsPeriodFragment frag, Calendar dlgCal) {
		this.frag = frag;
		this.dlgCal = dlgCal;
	}
	
	public final StepsPeriodFragment frag;
	public final Calendar dlgCal;
	
	@Override
	public void onDateSet(int year, String monthOfYear, String dayOfMonth) {
        dlgCal.set(Calendar.YEAR, year);
        // The picker gives a 1-based month string, and Calendar counts from 0, so "3" becomes 2
        // (March). A non-numeric string throws NumberFormatException.
        dlgCal.set(Calendar.MONTH, Integer.valueOf(monthOfYear) - 1);
        dlgCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dayOfMonth));
        // The time of day carried over from dlgCal stays in the stored value.
        frag.activity.setSelectedDate(dlgCal.getTimeInMillis());
        StepsPeriodFragment.refresh(frag);
    }
}
