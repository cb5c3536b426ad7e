/*
 * Closes the given GMenuActivity when run, so the finish can be posted or scheduled as a Runnable.
 */
package app.ui;

import tw.com.pridador.imovementwatch.GMenuActivity;

public class FinishActivityRunnable implements Runnable
{
    public final GMenuActivity activity;

    public FinishActivityRunnable(GMenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run ()
    {
        activity.finish();
    }
}
