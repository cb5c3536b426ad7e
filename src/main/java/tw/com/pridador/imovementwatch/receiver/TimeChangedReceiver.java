/*
 * Resynchronizes the watch clock when the system time or time zone changes, but only while the
 * Bluetooth service exists with connectionState 2.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;

public class TimeChangedReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if (action != null) {
        	MyApplication myApplication = (MyApplication) context.getApplicationContext();
        	// Both actions run the same check and syncClock. When the watch is disconnected the
        	// return drops the change, so the watch keeps its old time until a later sync.
        	if (action.equals(Intent.ACTION_TIME_CHANGED)) {
				Log.d("TimeChangedReceiver","TIME_SET");
				boolean isBLEConnected = false;
				BluetoothLeService bluetoothLeService = myApplication.bluetoothService;
				if (bluetoothLeService != null && bluetoothLeService.connectionState == 2) {
					isBLEConnected = true;
				}else{
					return;
				}
				if (isBLEConnected)
					bluetoothLeService.syncClock();
			}
			if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				Log.d("TimeChangedReceiver","TIMEZONE_CHANGED");
				boolean isBLEConnected = false;
				BluetoothLeService bluetoothLeService = myApplication.bluetoothService;
				if (bluetoothLeService != null && bluetoothLeService.connectionState == 2) {
					isBLEConnected = true;
				}else{
					return;
				}
				
				if (isBLEConnected)
					bluetoothLeService.syncClock();
			}
	        
        }    
	}

}
