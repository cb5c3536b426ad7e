package app.data;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

/**
 * Play services location listener: routes each fix the same way LocationUpdateListener does.
 */
public class FusedLocationListener implements com.google.android.gms.location.LocationListener {
    public final EmergencyHelper helper;

    public FusedLocationListener(EmergencyHelper helper) {
        this.helper=helper;
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        if(helper.isAwaitingAddress())
            helper.forwardLocationUpdate(location);
        else
            helper.forwardLocation(location);
    }
}
