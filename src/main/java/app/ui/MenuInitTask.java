/*
 * When run, sends a one-byte command holding 0x01 through GMenuActivity.relayCommand for the given
 * activity, so the send can be posted or scheduled.
 */
package app.ui;

import tw.com.pridador.imovementwatch.GMenuActivity;

public class MenuInitTask implements Runnable
{
    public final GMenuActivity activity;

    public MenuInitTask(GMenuActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run ()
    {
        final byte[] enterMenuCommand = new byte[1];
        enterMenuCommand[0] = 0x01;
        GMenuActivity.relayCommand(activity, enterMenuCommand, true);
    }
}
