package app.ui;

import android.view.View;
import android.widget.AdapterView;

import tw.com.pridador.imovementwatch.EmergencyReceiptsActivity;

public class EmergencyReceiptsItemClickListener
  implements AdapterView.OnItemClickListener
{
  public final EmergencyReceiptsActivity activity;
  public final String contactId;
  public final String contactName;
  public final String photoId;
  
  public EmergencyReceiptsItemClickListener(EmergencyReceiptsActivity activity, String contactId, String contactName, String photoId)
  {
    this.activity = activity;
    this.contactId = contactId;
    this.contactName = contactName;
    this.photoId = photoId;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The adapter items must be Strings, or this cast throws ClassCastException.
    String entry = (String)parent.getAdapter().getItem(position);
    // Contact id, name and photo id come from construction; only the entry comes from the clicked
    // row. Image bytes are loaded by photoId.
    this.activity.receiptStore.insertReceipt(this.activity.mode, this.contactId, this.contactName, entry, this.activity.loadImageBytes(this.photoId));
    
    // Dismiss comes before reload, so the refreshed list is visible once the dialog closes.
    EmergencyReceiptsActivity.getDialog(this.activity).dismiss();
    EmergencyReceiptsActivity.reloadReceipts(this.activity);
  }
}
