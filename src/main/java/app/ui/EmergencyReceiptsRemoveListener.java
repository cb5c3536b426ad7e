/*
 * Passes a DragSortListView removal to EmergencyReceiptsActivity.removeReceiptAt along with the
 * removed row index, and leaves the list and storage changes to the activity.
 */
package app.ui;

import com.mobeta.android.dslv.DragSortListView;

import tw.com.pridador.imovementwatch.EmergencyReceiptsActivity;

public class EmergencyReceiptsRemoveListener
  implements DragSortListView.RemoveListener
{
  public final EmergencyReceiptsActivity activity;
  
  public EmergencyReceiptsRemoveListener(EmergencyReceiptsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void remove(int index)
  {
    EmergencyReceiptsActivity.removeReceiptAt(this.activity, index);
  }
}
