/*
 * For each PDU in an incoming SMS broadcast, looks up the sender's category by number with 1 as
 * the default. It writes that category to the watch when the Bluetooth service exists with
 * connectionState 2, skipping category 9.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import app.util.AppUtils;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;

public class SMSReceiver extends BroadcastReceiver {
	public final String TAG = SMSReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if( bundle == null ) return;
		Object[] pdusObjects = (Object[]) bundle.get("pdus");
		// Each PDU gets its own lookup and write, so a message split over several PDUs can write
		// several times.
		for (int i = 0; i < pdusObjects.length; i++) {
			byte[] pdu = (byte[]) pdusObjects[i];
			SmsMessage message = SmsMessage.createFromPdu(pdu);
			String fromAddress = message.getOriginatingAddress();
			Log.d(TAG, "fromAddress: "+ fromAddress);

			MyApplication myApplication = (MyApplication) context.getApplicationContext();
			BluetoothLeService bleservice = myApplication.bluetoothService;
			if( bleservice != null && bleservice.connectionState == 2){
				if(fromAddress != null){
					int mode = AppUtils.getCategoryByNumber(context, fromAddress, 1);
					if( mode != 9 ) {
						myApplication.bluetoothService.writeWatchMode(mode);
					}
				}
			}
		}

	}
}
