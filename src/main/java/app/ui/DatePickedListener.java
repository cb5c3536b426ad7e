/*
 * Applies a date chosen in the picker dialog to the steps day fragment: it sets the shared
 * calendar, stores that calendar's time as the fragment's day start, tells the activity, and
 * reloads the chart.
 */
package app.ui;

import java.util.Calendar;

import app.ui.dialog.DatePickerDialog;

public class DatePickedListener implements DatePickerDialog.DateSetCallback {
    public final StepsDayFragment owner;
    public final Calendar calendar;

    public DatePickedListener(StepsDayFragment owner, Calendar calendar) {
        this.owner = owner;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(int year, String month, String day) {
        calendar.set(Calendar.YEAR, year);
        // Calendar months start at 0, so the month string is shifted down by one, e.g. "3" becomes
        // 2, March.
        calendar.set(Calendar.MONTH, Integer.valueOf(month) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));

        // Only year, month and day are set, so dayStart keeps whatever time of day the calendar
        // already held.
        owner.dayStart = calendar.getTimeInMillis();
        owner.activity.setSelectedDate(owner.dayStart);
        StepsDayFragment.reloadChart(owner);
    }
}
