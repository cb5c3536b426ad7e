/*
 * Stops the Bluetooth LE service, but only while the application reports that it is shutting down.
 * It first clears the application's bluetoothService reference, then stops the service with an
 * explicit intent.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;

public class AppStopTask implements Runnable {
	public AppStopTask(MyApplication app) {
		this.app = app;
	}
	
	public final MyApplication app;
	
	@Override
	public void run() {
		Log.d("AsyncStopService", "in");
		// If the shutdown flag is false by the time this runs, nothing is cleared or stopped.
		if (!MyApplication.getShuttingDown(this.app)) {
			return;
		}
		Log.d("AsyncStopService", "processing");
        ((MyApplication) MyApplication.instance).bluetoothService = null;
        Intent svc = new Intent(this.app.getApplicationContext(), BluetoothLeService.class);
        this.app.stopService(svc);
	}
}
