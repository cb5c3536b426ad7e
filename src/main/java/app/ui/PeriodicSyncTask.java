package app.ui;

import android.bluetooth.BluetoothProfile;

import tw.com.pridador.imovementwatch.BluetoothLeService;

/**
 * Task repeating every 10 minutes; while the BLE connection is up it
 * sends the planner alarm and requests the step history.
 */
public class PeriodicSyncTask implements Runnable 
{
  public final BluetoothLeService service;
  
  public PeriodicSyncTask(BluetoothLeService service)
  {
    this.service = service;
  }
  
  /**
   * Reschedules itself even while disconnected, so the check repeats until its callbacks are
   * removed from mainHandler.
   */
  @Override
  public void run()
  {
    if (service.connectionState == BluetoothProfile.STATE_CONNECTED)
    {
      service.sendPlannerAlarm();
      service.requestActivityHistory();
    }
    // runs every 10 minutes (600 000 ms)
    service.mainHandler.postDelayed(this, 60 * 1000 * 10);
  }
}
