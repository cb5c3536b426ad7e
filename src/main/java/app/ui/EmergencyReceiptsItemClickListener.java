package app.ui;

import android.view.View;
import android.widget.AdapterView;

import tw.com.pridador.imovementwatch.EmergencyReceiptsActivity;

public class EmergencyReceiptsItemClickListener
  implements AdapterView.OnItemClickListener
{
  public final EmergencyReceiptsActivity activity;
  public final String receiptKey;
  public final String receiptName;
  public final String receiptDate;
  
  public EmergencyReceiptsItemClickListener(EmergencyReceiptsActivity activity, String receiptKey, String receiptName, String receiptDate)
  {
    this.activity = activity;
    this.receiptKey = receiptKey;
    this.receiptName = receiptName;
    this.receiptDate = receiptDate;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter items must be Strings, or this cast throws ClassCastException.
    String entry = (String)parent.getAdapter().getItem(position);
    // Key, name and date come from construction; only the entry comes from the clicked row. Image
    // bytes are loaded by receiptDate.
    this.activity.receiptStore.insertReceipt(this.activity.mode, this.receiptKey, this.receiptName, entry, this.activity.loadImageBytes(this.receiptDate));
    
    // Dismiss comes before reload, so the refreshed list is visible once the dialog closes.
    EmergencyReceiptsActivity.getDialog(this.activity).dismiss();
    EmergencyReceiptsActivity.reloadReceipts(this.activity);
  }
}
