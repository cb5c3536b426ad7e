/*
 * Applies a date picked in the dialog to StepsActivityToday. It stores local midnight of that day
 * as selectedDate, shows it in dateText, then refreshes the summary and the records.
 */
package app.ui;

import java.util.Calendar;
import java.util.Date;

import app.ui.dialog.DatePickerDialog;
import tw.com.pridador.imovementwatch.StepsActivityToday;

public class StepsDateSelectListener
  implements DatePickerDialog.DateSetCallback
{
  public final StepsActivityToday stepsActivity;
  
  public StepsDateSelectListener(StepsActivityToday stepsActivity)
  {
    this.stepsActivity = stepsActivity;
  }

  @Override
  public void onDateSet(int year, String month, String day) {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR, year);
    // month arrives 1-based as text, so "3" becomes Calendar.MONTH 2. Non-numeric text throws
    // NumberFormatException.
    c.set(Calendar.MONTH, Integer.valueOf(month) - 1);
    c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
    // Zeroing every time field gives midnight in the default time zone, so selectedDate marks the
    // start of the day.
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    this.stepsActivity.selectedDate = c.getTimeInMillis();
    this.stepsActivity.dateText.setText(this.stepsActivity.dateFormat.format(new Date(this.stepsActivity.selectedDate)));
    this.stepsActivity.updateSummary();
    this.stepsActivity.loadRecords();
  }
}
