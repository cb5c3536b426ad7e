/*
 * Falls back to the network provider when the helper's GPS request has not produced a usable fix,
 * and hands control to the helper's retry task.
 */
package app.data;

import android.location.LocationManager;
import android.os.Looper;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class NetworkLocationTask
  implements Runnable
{
  public final EmergencyHelper helper;

  public NetworkLocationTask(EmergencyHelper helper)
  {
    this.helper = helper;
  }

  public void run()
  {
    if (EmergencyHelper.isRequestingLocation(helper))
    {
        EmergencyHelper.getLocationManager(helper).removeUpdates(EmergencyHelper.getLocationListener(helper));
        // A fix counts as unusable when it is missing, has a latitude of exactly 0, or has an
        // accuracy worse than 1000 m. For example, an accuracy of 1500 m switches to network
        // updates every 3000 ms and retries after 15000 ms; otherwise the retry runs at once.
        if (EmergencyHelper.getLocationManager(helper).isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            && ((EmergencyHelper.getLastLocation(helper) == null) || (EmergencyHelper.getLastLocation(helper).getLatitude() == 0.0D) || (EmergencyHelper.getLastLocation(helper).getAccuracy() > 1000.0F)))
        {
              EmergencyHelper.setProvider(helper, LocationManager.NETWORK_PROVIDER);
              EmergencyHelper.getLocationManager(helper).requestLocationUpdates(EmergencyHelper.getProvider(helper), 3000L, 0.0F, EmergencyHelper.getLocationListener(helper), Looper.getMainLooper());
              EmergencyHelper.getHandler(helper).postDelayed(helper.retryTask, 15000L);
        } else {
            EmergencyHelper.getHandler(helper).post(helper.retryTask);
        }
    }
  }
}
