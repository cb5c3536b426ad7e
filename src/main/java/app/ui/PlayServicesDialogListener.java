package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import tw.com.pridador.imovementwatch.MainActivity;

public class PlayServicesDialogListener implements DialogInterface.OnClickListener
{
	public final MainActivity activity;

	public PlayServicesDialogListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Runs for whichever button was pressed.
		int resultCode = c.c.a.a.b.b_2.b.a(activity);

		if (c.c.a.a.b.m.b(resultCode))
		{
			Dialog zDialog = c.c.a.a.b.c_2.a
					(resultCode,
					activity,
					null,
					2,
					null);

			// The returned dialog may be null, in which case nothing is shown.
			if (zDialog != null)
			{
				zDialog.show();
			}
		}
	}

}
