/*
 * Opens the detail screen for a tapped break-reminder row. The row position indexes the fragment's
 * records list, and that record's date is sent to BreakReminderItemActivity as the "id" extra.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.data.BreakReminder;
import tw.com.pridador.imovementwatch.BreakReminderItemActivity;

public class BreakReminderItemClickListener
  implements AdapterView.OnItemClickListener
{
  public final BreakReminderFragment listFragment;
  
  public BreakReminderItemClickListener(BreakReminderFragment listFragment)
  {
    this.listFragment = listFragment;
  }
  
  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
    // records.get throws if position is out of range, so the adapter rows and records must stay in
    // the same order.
    BreakReminder record = this.listFragment.records.get(position);
    Intent intent = new Intent(this.listFragment.getActivity(), BreakReminderItemActivity.class);
    intent.putExtra("id", record.date);
    this.listFragment.startActivity(intent);
  }
}
