/*
 * Ties the StepsActivity pager to the action bar title. Pages 0, 1 and 2 show the steps, weekly
 * report and monthly report captions. The scroll callbacks do nothing.
 */
package app.ui;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.StepsActivity;

public class StepsPageChangeListener
  implements ViewPager.OnPageChangeListener
{
  public final StepsActivity activity;
  
  public StepsPageChangeListener(StepsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onPageScrollStateChanged(int arg0) {}
  
  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {}
  
  @Override
  public void onPageSelected(int index)
  {
    // The page index indexes captions directly, so any page past the third throws
    // ArrayIndexOutOfBoundsException.
    int[] captions = { R.string.steps_title, R.string.steps_report_week, R.string.steps_report_month };
    ActionBar actionbar;
    // With no bar from getSupportActionBar(), page changes leave the title unchanged.
    if ((actionbar = this.activity.getSupportActionBar()) != null)
    {
      // getCustomView must already hold a view with action_bar_title, or this line throws
      // NullPointerException.
      TextView t = (TextView)actionbar.getCustomView().findViewById(R.id.action_bar_title);
      t.setText(this.activity.getString(captions[index]));
    }
  }
}
