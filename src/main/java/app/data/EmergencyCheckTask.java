/*
 * Ends the current location round and builds the location message, then starts another round if
 * the track count setting allows more and the helper is sending. It stores the count minus one as
 * the remaining attempts and resets the helper's location list to the last known fix. It requests
 * updates every 120000 ms through GPS or the fused API, and posts the helper's fallback task after
 * 600000 ms (ten minutes).
 */
package app.data;

import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class EmergencyCheckTask implements Runnable {
  public final EmergencyHelper helper;

  public void run()
  {
    if (EmergencyHelper.isPlayServicesAvailable(helper)) {
      EmergencyHelper.stopLocationUpdates(helper);
    } else if (EmergencyHelper.isRequestingLocation(helper)) {
      EmergencyHelper.getLocationManager(helper).removeUpdates(EmergencyHelper.getLocationListener(helper));
    }
    EmergencyHelper.buildLocationMessage(helper);

    String sosTrackCount = SettingsStore.getString("ref_key_sos_track_count", "4");
    if (sosTrackCount.equals("1")) {
      return;
    }
    // With the default "4" this stores 3; a value of "1" has already returned above.
    EmergencyHelper.setAttempts(helper, Integer.parseInt(sosTrackCount) - 1);
    Log.d(EmergencyHelper.TAG, "mContinuousCount: " + EmergencyHelper.getAttempts(helper));

    if (EmergencyHelper.isSending(helper)) {
      EmergencyHelper.setLocations(helper, new ArrayList());
      if (EmergencyHelper.getLastLocation(helper) != null) {
        EmergencyHelper.getLocations(helper).add(EmergencyHelper.getLastLocation(helper));
      }

      if (!helper.playServicesAvailable) {
        if (!helper.requestingLocation) return;

        helper.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000L, 0.0F, helper.locationListener, Looper.getMainLooper());
      } else {
        helper.locationRequest.setInterval(120000L);
        helper.locationRequest.setFastestInterval(120000L);
        com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(helper.apiClient, helper.locationRequest, helper.locationCallback);
      }

      helper.handler.postDelayed(helper.fallbackTask, 600000L);
    }
  }

  public EmergencyCheckTask(EmergencyHelper helper) {
    this.helper = helper;
  }
}
