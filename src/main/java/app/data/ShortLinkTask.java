/*
 * Shortens a link in the background and appends it to the helper's message. Then, on the main
 * thread, it installs a fresh address receiver and starts an address lookup for the helper's last
 * location. If shortening throws or returns null, the full address is appended instead.
 */
package app.data;

import android.os.AsyncTask;
import android.os.Handler;

import tw.com.pridador.imovementwatch.model.EmergencyHelper;

public class ShortLinkTask extends AsyncTask<Void, Void, Void> {
    public final EmergencyHelper helper;
    public final String address;

    public ShortLinkTask(EmergencyHelper helper, String address) {
        this.helper=helper;
        this.address=address;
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
        {
            helper.setMessage(helper.getMessage() + "http://" + addr + "\r\n");
        }
        else
        {
            helper.setMessage(helper.getMessage() + address + "\r\n");
        }

        return null;
    }

    @Override
    public void onPostExecute(Void p_result) {

        // new Handler() is built in onPostExecute, which runs on the main thread, so address
        // results are delivered on that thread.
        helper.setAddressReceiver(helper.new AddressResultReceiver(new Handler()));
        helper.startFetchAddress(helper.getLastLocation());
    }
}
