/*
 * Reacts to the Play services client connecting. A cached last fix, if there is one, is passed on
 * at once. Continuous updates are then requested with the helper's request and callback. The
 * helper's retry task is scheduled on its handler. Suspension is ignored.
 */
package app.data;

import android.location.Location;
import android.os.Bundle;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class LocationConnectionCallbacks implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks {
    public final EmergencyHelper helper;

    public LocationConnectionCallbacks(EmergencyHelper helper) {
        this.helper=helper;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Location cachedLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(helper.getApiClient());
        if (cachedLocation != null)
            helper.forwardLocationUpdate(cachedLocation);

        // also request location updates
        com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(helper.getApiClient(), helper.getLocationRequest(), helper.getLocationCallback());

        // 1000*15 gives 15,000 ms, so the retry task runs 15 seconds after the connection, once
        // updates have already been requested.
        helper.getHandler().postDelayed(helper.retryTask, 1000*15);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }
}
