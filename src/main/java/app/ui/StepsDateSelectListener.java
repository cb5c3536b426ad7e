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
    c.set(1, year);
    // Calendar months are zero-based, so "03" becomes 2. A non-numeric month or day throws
    // NumberFormatException.
    c.set(2, Integer.valueOf(month).intValue() - 1);
    c.set(5, Integer.valueOf(day).intValue());
    // Time fields are zeroed, so selectedDate is local midnight of the chosen day.
    c.set(11, 0);
    c.set(12, 0);
    c.set(13, 0);
    c.set(14, 0);
    this.stepsActivity.selectedDate = c.getTimeInMillis();
    this.stepsActivity.dateText.setText(this.stepsActivity.dateFormat.format(new Date(this.stepsActivity.selectedDate)));
    // Summary is refreshed before the record list, both for the new selectedDate.
    this.stepsActivity.updateSummary();
    this.stepsActivity.loadRecords();
  }
}
