/*
 * Click handler for a MainActivity dialog. On click it checks Google Play services availability
 * again and, when the result is one the user can resolve, shows the library's error dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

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
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

		if (GooglePlayServicesUtilLight.isUserRecoverableError(resultCode))
		{
			// The 2 is the request code handed back to the activity when the dialog's resolution
			// finishes, and null means no cancel listener.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog
					(resultCode,
					activity,
					2,
					null);

			// getErrorDialog may return null, so the dialog is checked before show.
			if (errorDialog != null)
			{
				errorDialog.show();
			}
		}
	}

}
