/*
 * Keeps the CameraActivity4 it is built with, so it can be registered as a
 * FlashButton.FlashListener.
 */
package app.ui;

import tw.com.pridador.imovementwatch.CameraActivity4;
import tw.com.pridador.imovementwatch.model.FlashButton;

public class FlashStateListener implements FlashButton.FlashListener
{
	public final CameraActivity4 activity;

	public FlashStateListener(CameraActivity4 activity)
	{
		this.activity = activity;
	}
}
