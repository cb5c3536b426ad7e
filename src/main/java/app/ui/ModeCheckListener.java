/*
 * Turns the checked radio button into a one-byte command written through
 * AB13Activity.writeWatchCharacteristic: rbTwoMode writes 9 and rbLocalMode writes 8.
 */
package app.ui;

import android.widget.RadioGroup;

import tw.com.pridador.imovementwatch.AB13Activity;
import tw.com.pridador.imovementwatch.R;

public class ModeCheckListener implements RadioGroup.OnCheckedChangeListener
{
	public final AB13Activity activity;

	public ModeCheckListener(AB13Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		case R.id.rbTwoMode:
			AB13Activity.writeWatchCharacteristic(activity, new byte[] { 9 });
			break;
		case R.id.rbLocalMode:
			AB13Activity.writeWatchCharacteristic(activity, new byte[] { 8 });
			break;
		// Any other button id writes nothing.
		default:
			break;
		}
	}
}
