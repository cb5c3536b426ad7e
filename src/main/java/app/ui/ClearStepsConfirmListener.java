/*
 * When its dialog button is pressed, deletes every row of the steps table through a new StepDao
 * stored on the host. It then empties the host's record list and its adapter, so the screen
 * matches the table.
 */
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
        host.stepDao = new StepDao(host.getActivity());
        host.stepDao.database.delete("steps", null, null);

        host.stepsList.clear();
        host.adapter.clear();
    }
}
