/*
 * Reacts to outgoing-call and phone-state broadcasts. On ringing it sends the caller's category to
 * the watch; on off-hook it may start a delayed speakerphone thread for calls the app dialed; on
 * idle it turns off a forced speaker and handles the end of an incoming call. A SettingsStore flag
 * marks an incoming call from RINGING to IDLE, and static fields keep the state across receiver
 * instances.
 */
package tw.com.pridador.imovementwatch.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.util.AppUtils;

import app.data.SettingsStore;
import app.tasks.SpeakerphoneDelayThread;

import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MainActivity;
import tw.com.pridador.imovementwatch.MyApplication;

public class PhoneCallReceiver extends BroadcastReceiver{
	public static final String TAG = PhoneCallReceiver.class.getName();
	public MyApplication myApplication = (MyApplication) MyApplication.instance;
	public static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
	public static boolean speakerForced = false;

	public String incomingCallFlagKey = "flag_incoming_call";

	public PhoneCallReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if( action.equals(Intent.ACTION_NEW_OUTGOING_CALL) ) {
			Log.d(TAG, "ACTION_NEW_OUTGOING_CALL");
			// An outgoing call clears the incoming flag, so the IDLE that ends it skips the
			// hang-up handling.
			SettingsStore.putBoolean2(incomingCallFlagKey, false);
		}

		if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int call_state = telephony.getCallState();
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			switch (call_state) {
				case TelephonyManager.CALL_STATE_RINGING:
					Log.d(TAG, "RINGING");
					// Only the first RINGING after another state acts, so repeated ringing
					// broadcasts send at most one write.
					if( lastCallState != call_state ){
						SettingsStore.putBoolean2(incomingCallFlagKey, true);

						lastCallState = call_state;
						BluetoothLeService bleservice = myApplication.bluetoothService;
						if( bleservice != null && bleservice.connectionState == 2){
							String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
							if(incomingNumber != null) {
								int mode = AppUtils.getCategoryByNumber(context, incomingNumber, 0);
								// A category of 9 is skipped unless the manufacturer string
								// matches the checked name, where every category is written.
								if( Build.MANUFACTURER.toUpperCase().contains("HUAWEI") || mode != 9 ){
									myApplication.bluetoothService.writeWatchMode(mode);
								}
							}
						}
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.d(TAG, "OFFHOOK");
					lastCallState = call_state;

					// appDialedCall is consumed on the first OFFHOOK, so the delayed speaker thread
					// starts at most once per set.
					if (myApplication.appDialedCall) {
						myApplication.appDialedCall = false;

						boolean dialSpeakerOn = SettingsStore.getBoolean("ref_key_dial_speaker_on", false);
						if(dialSpeakerOn){
							new SpeakerphoneDelayThread(this, audioManager).start();
						}
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					Log.d(TAG, "IDLE");
					lastCallState = call_state;

					// The speaker is switched off once, when the call ends, and the flag is
					// cleared.
					if( speakerForced ){
						speakerForced = false;
						audioManager.setSpeakerphoneOn(false);
					}

					boolean incomingCalling = SettingsStore.getBoolean(incomingCallFlagKey, false);
					if( incomingCalling ){
						Log.d(TAG, "HANG UP");
						// On the matched manufacturer with a connected watch, the keyguard is
						// disabled while MainActivity is started with NEW_TASK, which a receiver
						// context needs, after leaveAfterHangUp is set.
						if( Build.MANUFACTURER.toUpperCase().contains("HUAWEI") ){
							BluetoothLeService bleservice = myApplication.bluetoothService;
							if( bleservice != null && bleservice.connectionState == 2){
								KeyguardManager app = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
								KeyguardManager.KeyguardLock kl = app.newKeyguardLock("unlock");
								kl.disableKeyguard();

								myApplication.setLeaveAfterHangUp(true);
								Intent dialogIntent = new Intent(context.getApplicationContext(), MainActivity.class);
								dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								context.startActivity(dialogIntent);

								kl.reenableKeyguard();
							}
						}
						// Cleared on every IDLE that followed a RINGING, so the next call starts
						// fresh.
						SettingsStore.putBoolean2(incomingCallFlagKey, false);
					}
					break;
			}
		}
	}
}
