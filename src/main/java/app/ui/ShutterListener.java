/*
 * Camera shutter callback that switches the shutter button to the check drawable. On devices whose
 * manufacturer string contains the vendor constant, it turns off the system shutter sound and
 * plays the activity's shutterSound instead.
 */
package app.ui;

import android.hardware.Camera;

import tw.com.pridador.imovementwatch.CameraActivity4;
import tw.com.pridador.imovementwatch.R;

public class ShutterListener implements Camera.ShutterCallback
{
	public final CameraActivity4 activity;

	public ShutterListener(CameraActivity4 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onShutter()
	{

		final String VENDOR_HTC = "HTC";
		activity.takePictureButton.setImageDrawable(activity.getResources().getDrawable(
			R.drawable.shutter_check256));

		// The null check must come before toUpperCase, and upper-casing makes the vendor match
		// case-insensitive.
		if (activity.manufacturer != null)
		{
			if (activity.manufacturer.toUpperCase().contains(VENDOR_HTC))
			{
				activity.camera.enableShutterSound(false);
				((activity.shutterSound)).play(0);
			}
		}
	}
}
