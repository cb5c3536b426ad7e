/*
 * Runnable that sends the activity's idleCommand through AB13Activity.sendTimeData, reading the
 * field only when run.
 */
package app.ui;

import tw.com.pridador.imovementwatch.AB13Activity;

public class IdleCommandTask implements Runnable
{
	public final AB13Activity activity;

	public IdleCommandTask(AB13Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		AB13Activity.sendTimeData(activity, activity.idleCommand);
	}
}
