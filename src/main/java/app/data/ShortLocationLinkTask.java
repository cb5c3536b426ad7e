/*
 * Works like the message-link task, with two differences. The shortened link, or on failure the
 * full one, is appended to the helper's location message instead. The address lookup afterwards
 * uses the Location passed in, not the helper's last location.
 */
package app.data;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class ShortLocationLinkTask extends AsyncTask<Void, Void, Void> {
    public final EmergencyHelper helper;
    public final String address;
    public final Location location;

    public ShortLocationLinkTask(EmergencyHelper helper, String address, Location location) {
        this.helper=helper;
        this.address=address;
        this.location=location;
    }

    @Override
    public Void doInBackground(Void... p_params) {
        String addr = null;
        try {
            addr = helper.shortenUrl("https://api.rebrandly.com/v1/links", address);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(addr!=null)
            helper.setLocationMessage(helper.getLocationMessage() + "http://" + addr);
        else
            helper.setLocationMessage(helper.getLocationMessage() + address);

        return null;
    }

    @Override
    public void onPostExecute(Void p_result) {
        // The receiver is replaced before the lookup starts so that results reach a handler bound
        // to the main thread.
        helper.setAddressReceiver(helper.new AddressResultReceiver(new Handler()));
        helper.startFetchAddress(location);
    }
}
