/*
 * Click handler that shows the date picker returned by StepsActivityToday.getDatePicker each time
 * the view is clicked.
 */
package app.ui;

import android.view.View;

import tw.com.pridador.imovementwatch.StepsActivityToday;

public class StepsTodayClickListener
  implements View.OnClickListener
{
  public final StepsActivityToday activity;
  
  public StepsTodayClickListener(StepsActivityToday activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    this.activity.getDatePicker().show();
  }
}
