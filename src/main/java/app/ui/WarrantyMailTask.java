/*
 * Sends a warranty mail on a background thread and then stores the updated warranty record through
 * a new WarrantyDao.
 */
package app.ui;

import android.os.AsyncTask;
import android.util.Log;

import app.data.WarrantyMailSender;
import app.data.Warranty;
import app.data.WarrantyDao;
import tw.com.pridador.imovementwatch.BluetoothLeService;

public class WarrantyMailTask extends AsyncTask<Void, Void, Void>
{
  public final WarrantyMailSender mailSender;
  public final String subject;
  public final String body;
  public final Warranty payload;

  public WarrantyMailTask(BluetoothLeService service, WarrantyMailSender sender, String subject, String body, Warranty updated_data)
  {
    mailSender = sender;
    this.subject = subject;
    this.body = body;
    payload = updated_data;
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    try
    {
      // The record is updated only if sending returns without throwing. Any exception from either
      // step is logged with its message and stack trace.
      mailSender.sendMail(subject, body, "service@mail.example", true);
      WarrantyDao dao = new WarrantyDao();
      dao.updateWarranty(payload);
    }
    catch (Exception e)
    {
      Log.e("SendMail", e.getMessage(), e);
    }
    return null;
  }
}
