/*
 * Handles a failed Play services connection by logging its error code. Only while the helper
 * reports a send in progress, it appends a no-location notice to the message and sends that
 * message by SMS, by email, or both, as each channel is enabled.
 */
package app.data;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class LocationConnectionFailedListener implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    
    public final EmergencyHelper helper;

    public LocationConnectionFailedListener(EmergencyHelper helper) {
        this.helper=helper;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(EmergencyHelper.TAG, "Location services connection failed with code " + result.getErrorCode());

        // forwarding is in progress
        if (helper.isSending()) {
            // The notice is appended before either send, and getMessage is read again for each
            // channel, so SMS and email carry the same text.
            helper.setMessage(helper.getMessage() + helper.context.getString(R.string.service_no_location_found));
            if (helper.isSmsEnabled())
                helper.forwardSms(helper.getMessage());
            if (helper.isEmailEnabled())
                helper.forwardEmail(helper.getMessage());
        }
    }
}
