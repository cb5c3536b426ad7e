/*
 * Opens StepsItemActivity for a tapped step row, passing the record's id under the extra key "id".
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.data.PedometerRecord;

import tw.com.pridador.imovementwatch.StepsItemActivity;

public class StepsItemClickListener implements AdapterView.OnItemClickListener
{
    public final StepsFragment host;

    public StepsItemClickListener(StepsFragment host)
    {
        this.host = host;
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        // The tapped position indexes host.stepsList directly, so the list must match the
        // adapter's rows in order.
        PedometerRecord step = host.stepsList.get(position);
        Intent intent = new Intent(host.getActivity(), StepsItemActivity.class);
        intent.putExtra("id", step.id);
        host.startActivity(intent);
    }

}
