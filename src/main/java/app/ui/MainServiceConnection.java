/*
 * Service connection for MainActivity that does nothing on connect. When the service drops, it
 * logs the event and then has the app's bluetoothService disconnect and close its GATT, in that
 * order.
 */
package app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import tw.com.pridador.imovementwatch.MainActivity;

public class MainServiceConnection implements ServiceConnection
{
	public final MainActivity activity;

	public MainServiceConnection(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{

	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Log.e(MainActivity.TAG, "onServiceDisconnected");
		MainActivity.getApp(activity).bluetoothService.disconnect2();
		MainActivity.getApp(activity).bluetoothService.closeGatt();
	}
}
