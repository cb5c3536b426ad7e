package app.ui;

import android.widget.Toast;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.R;

/**
 * Simple toast task telling that the SOS settings check failed.
 */
public class EmergencyNotifyTask implements Runnable
{
  public final BluetoothLeService service;
  
  /**
   * Sole constructor of this definition.
   * 
   * @param service Instance of BLE service to show the toast through.
   */
  public EmergencyNotifyTask(BluetoothLeService service)
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    // Uses the service's application context, so no activity needs to be on screen. It must run on
    // a thread with a Looper.
    Toast.makeText(service.getApplicationContext(),
            service.getString(R.string.sos_check_settings_failed),
            Toast.LENGTH_LONG).show();
  }
}
