package app.data;

import android.location.Location;
import android.os.Bundle;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class LocationConnectionCallbacks implements c.c.a.a.b.a.c_2.b_2 {
    public final EmergencyHelper helper;

    public LocationConnectionCallbacks(EmergencyHelper helper) {
        this.helper=helper;
    }

    /**
     * On connect, a cached fix is forwarded at once if one exists. Live updates are then
     * requested, and the retry task runs 15 seconds later (1000*15 ms).
     */
    @Override
    public void a(Bundle connectionHint) {
        Location cachedLocation = ((c.c.a.a.f.a.f_2) c.c.a.a.f.f_2.d).a(helper.getApiClient());
        if (cachedLocation != null)
            helper.forwardLocationUpdate(cachedLocation);

        // also request location updates
        ((c.c.a.a.f.a.f_2) c.c.a.a.f.f_2.d).a(helper.getApiClient(), helper.getLocationRequest(), helper.getLocationCallback());

        helper.getHandler().postDelayed(helper.retryTask, 1000*15);
    }

    @Override
    public void a(int cause) {

    }
}
