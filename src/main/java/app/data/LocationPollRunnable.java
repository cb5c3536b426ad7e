/*
 * Polls location on a schedule. Each run records location history, spends one attempt, and reposts
 * the helper's fallback task while attempts remain. After the last attempt, updates stop through
 * the Play services client when it is available, otherwise through the platform location manager.
 */
package app.data;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class LocationPollRunnable implements Runnable {
    public final EmergencyHelper helper;

    public LocationPollRunnable(EmergencyHelper helper) {
        this.helper=helper;
    }

    @Override
    public void run() {
        helper.buildLocationHistory();
        helper.decrementAttempts();
        // The count is read after decrementing, so a count of 1 on entry ends polling in this same
        // run.
        int attempts = helper.getAttempts();

        // repeat every 10 minutes while attempts remain
        if (attempts > 0)
            helper.getHandler().postDelayed(helper.fallbackTask, 1000 * 60 * 10);
        else {
            if(helper.isPlayServicesAvailable())
            {
                helper.stopLocationUpdates();
                helper.disconnectClient();
            }
            else
            {
                // Platform updates are removed only while a request is marked active.
                if (helper.isRequestingLocation())
                    helper.getLocationManager().removeUpdates(helper.getLocationListener());
            }
        }
    }
}
