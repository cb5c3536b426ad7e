/*
 * Click listener that passes the OtaSettingsActivity it was built with to that class's static
 * showCheckDialog.
 */
package app.ota;

import android.view.View;

import tw.com.pridador.imovementwatch.suota.OtaSettingsActivity;

public class CheckNowClickListener implements View.OnClickListener {
    
    public final OtaSettingsActivity activity;
    
    public CheckNowClickListener(OtaSettingsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        OtaSettingsActivity.showCheckDialog(this.activity);
    }
}
