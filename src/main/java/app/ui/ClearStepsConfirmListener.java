package app.ui;

import android.content.DialogInterface;

import app.data.StepDao;

public class ClearStepsConfirmListener implements DialogInterface.OnClickListener
{
    public final StepsFragment host;

    public ClearStepsConfirmListener(StepsFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        StepsFragment.setDbHelper(host, new StepDao(host.activity));
        // A null where clause deletes every row in steps. The list and the adapter are then
        // emptied so the screen matches.
        StepsFragment.getDbHelper(host).database.delete("steps", null, null);

        StepsFragment.getStepsList(host).clear();
        StepsFragment.getAdapter(host).clear();
    }
}
