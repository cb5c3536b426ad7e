/*
 * Platform location listener that logs each fix and hands it to the helper. The fix goes to
 * forwardLocationUpdate while an address is awaited, otherwise to forwardLocation. Status changes
 * are only logged, and provider enable or disable events are ignored.
 */
package app.data;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class LocationUpdateListener implements LocationListener {
    public final EmergencyHelper helper;

    public LocationUpdateListener(EmergencyHelper helper) {
        this.helper=helper;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(EmergencyHelper.TAG, "onLocationChanged");

        // This routing matches the Play services listener, so both location sources feed the
        // helper the same way.
        if(helper.isAwaitingAddress())
            helper.forwardLocationUpdate(location);
        else
            helper.forwardLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(EmergencyHelper.TAG, "onStatusChanged");
    }


    @Override
    public void onProviderDisabled(String p_provider) {

    }

    @Override
    public void onProviderEnabled(String p_provider) {

    }
}
