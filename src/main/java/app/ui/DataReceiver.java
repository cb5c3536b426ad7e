/*
 * Forwards one kind of device data to the watch activity. Only an ACTION_DATA_AVAILABLE broadcast
 * whose characteristic extra equals the given UUID string reaches AB13Activity.handleModeReport,
 * which gets the raw EXTRA_DATA bytes.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.pridador.imovementwatch.AB13Activity;

public class DataReceiver extends BroadcastReceiver
{
	public final AB13Activity activity;

	public DataReceiver(AB13Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// The constant is compared first, so a null action or characteristic just fails the match
		// instead of throwing.
		if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
		{
			String characteristic = intent
				.getStringExtra("com.example.bluetooth.le.EXTRA_CHARACTERISTIC");

			if ("0000ffa1-0000-1000-8000-00805f9b34fb".equals(characteristic))
			{
				byte[] response = intent
					.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
				AB13Activity.handleModeReport(activity, response);
			}
		}
	}
}
