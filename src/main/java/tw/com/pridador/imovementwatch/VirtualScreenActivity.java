/*
 * Mirrors the watch on a virtual screen: device name, firmware version, battery level, current
 * mode and a blinking label for the latest gesture event. onResume posts a not-connected toast and
 * calls finish unless the service is in connection state 2. It registers a receiver for connect,
 * disconnect and data broadcasts in either case, and only when connected fills the labels and
 * queues reads of the gesture and battery characteristics. handleData turns a UUID and first byte
 * into label changes, with one reset runnable rescheduled after each gesture event. While step
 * counting shows, tapping the mode label opens VirtualHandleActivity in pedometer mode.
 */
package tw.com.pridador.imovementwatch;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.data.SettingsStore;
import app.ui.DeviceNotConnectedToast;
import app.ui.GattUuids;
import app.ui.VirtualScreenReceiver;
import app.ui.VirtualScreenSleepTask;

public class VirtualScreenActivity extends AppCompatActivity implements View.OnClickListener
{

	public static final String TAG = VirtualScreenActivity.class.getSimpleName();

	public MyApplication app;

	/**
	 * Zero until onCreate reads the display density; iconSize is likewise 30 until then, and then
	 * becomes 30 dp in pixels, for example 90 at density 3.0.
	 */
	public float density = 0;

	public int iconSize = 30;

	public TextView modeTextView;

	public TextView operatingTextView;

	public TextView deviceNameTextView;

	public TextView firmwareVersionTextView;

	public TextView batteryLevelTextView;

	public Handler handler;

	/**
	 * A single shared instance, so removeCallbacks can cancel a pending run before a new one is
	 * posted.
	 */
	public Runnable resetModeRunnable = new VirtualScreenSleepTask(this);

	public final BroadcastReceiver gattReceiver = new VirtualScreenReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_screen);

		app = ((MyApplication) MyApplication.instance);
		// Created on the main thread during onCreate, so the posted reset runnable runs on that
		// thread.
		handler = new Handler();

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null)
		{

			// 16: show custom view
			supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			supportActionBar.setCustomView(R.layout.actionbar);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			TextView textView = (TextView) supportActionBar.getCustomView()
					.findViewById(R.id.action_bar_title);
			textView.setText("手錶虛擬螢幕");

		}

		density = getResources().getDisplayMetrics().density;
		iconSize = Math.round(30 * density);

		modeTextView = (TextView) findViewById(R.id.modeTextView);
		operatingTextView = (TextView) findViewById(R.id.tvOperating);
		deviceNameTextView = (TextView) findViewById(R.id.tvDeviceName);
		firmwareVersionTextView = (TextView) findViewById(R.id.tvFirmwareVersion);
		batteryLevelTextView = (TextView) findViewById(R.id.tvBatteryLevel);
		TextView connectStatusTextView = (TextView) findViewById(R.id.tvConnectStatus);

		// setOnClickListener also makes the view clickable, so setModeDisplay has to run after it
		// to turn clicking off for the default mode.
		modeTextView.setOnClickListener(this);

		setModeDisplay("default");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(gattReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		BluetoothLeService localBluetoothService2 = app.bluetoothService;
		if ((localBluetoothService2 == null) || (localBluetoothService2.connectionState != 2))
		{
			// The toast is posted to the main looper and finish only requests closing, so the
			// receiver below still gets registered and onPause later unregisters it.
			Handler localHandler = new Handler(Looper.getMainLooper());
			DeviceNotConnectedToast deviceNotConnectedToast = new DeviceNotConnectedToast(this);
			localHandler.post(deviceNotConnectedToast);
			finish();
		}

		BroadcastReceiver broadcastReceiver = gattReceiver;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		registerReceiver(broadcastReceiver, intentFilter);

		BluetoothLeService localBluetoothService = app.bluetoothService;
		if (localBluetoothService != null && localBluetoothService.connectionState == 2)
		{

			String connectedName = localBluetoothService.getConnectedName();
			// The firmware version comes from stored settings, with an empty label if none was
			// saved.
			String firmwareVersion = SettingsStore.getString("ref_key_device_firmware_version", "");

			deviceNameTextView.setText(connectedName);
			firmwareVersionTextView.setText(firmwareVersion);

			BluetoothGattCharacteristic gestureCharacteristic;

			BluetoothGattService gestureService = app.bluetoothService
					.findService(GattUuids.gestureService);
			if (gestureService != null)
			{
				gestureCharacteristic = gestureService
						.getCharacteristic(GattUuids.gestureEnableCharacteristic);
				app.bluetoothService.enqueueRead(gestureCharacteristic);
			}

			// Battery level is looked up under the battery service first and, failing that, under
			// clockAlarmServiceCopy; the same characteristic UUID is read from whichever one is
			// found.
			BluetoothGattService gattService = app.bluetoothService.findService(GattUuids.batteryService);

			if (gattService == null)
			{
				gattService = app.bluetoothService.findService(GattUuids.clockAlarmServiceCopy);

			}

			if (gattService != null)
			{
				gestureCharacteristic = gattService
						.getCharacteristic(GattUuids.batteryLevelCharacteristic);
				app.bluetoothService.enqueueRead(gestureCharacteristic);
			}

		}
	}

	// Accessors used by the runnable and the receiver
	public static TextView getScreenText(VirtualScreenActivity activity)
	{
		return activity.operatingTextView;
	}

	public static void dispatchData(VirtualScreenActivity activity, String uuid, byte[] data)
	{
		activity.handleData(uuid, data);
	}

	public final void handleData(String uuid, byte[] data)
	{
		if (data == null || uuid == null)
		{
			return;
		}

		Log.d(TAG, "processData " + uuid + " data[0]:" + data[0]);

		// First byte only, masked to 0 to 255, so a raw byte of -1 becomes 255.
		int valueInt = data[0] & 0xff;

		switch (uuid)
		{
		case "00002a19-0000-1000-8000-00805f9b34fb":
			int battery = data[0] & 0xFF;
			Log.d(TAG, "Battery level: " + battery);
			// The byte is shown as a percentage unchanged, for example 0x55 gives "85%".
			batteryLevelTextView.setText(battery + "%");
			break;
		case "0000ffa1-0000-1000-8000-00805f9b34fb":
			Log.d(TAG, "mode characteristic : " + valueInt);
			// Bit 0x10 selects the step-counting display, so 0x13 shows it and 0x03 falls back to
			// the default.
			if ((valueInt & 0x10) == 0x10)
			{
				Log.d(TAG, "pedometer step counting: " + valueInt);
				setModeDisplay("pedometer");
			} else
			{
				setModeDisplay("default");
			}

			break;
		case "0000ffa3-0000-1000-8000-00805f9b34fb":
			switch (valueInt)
			{
			case 4: // 4 - find phone
				// Each gesture event cancels any pending reset and posts a fresh one, so the timer
				// restarts: find phone at 0 s followed by SOS at 1.5 s leads to a single reset, at
				// 3.5 s.
				handler.removeCallbacks(resetModeRunnable);
				operatingTextView.setText("尋找手機");
				operatingTextView.startAnimation(createBlinkAnimation());
				handler.postDelayed(resetModeRunnable, 2000);
				break;
			case 5: // 5-start pedometer counting
				Log.d(TAG, "start pedometer counting.");
				handler.removeCallbacks(resetModeRunnable);
				operatingTextView.setText("啟動單次計步");
				operatingTextView.startAnimation(createBlinkAnimation());
				handler.postDelayed(resetModeRunnable, 2000);
				// Start and stop events also switch the mode label, besides flashing the event
				// text.
				setModeDisplay("pedometer");
				break;
			case 10: // 10-stop pedometer counting.
				Log.d(TAG, "stop pedometer counting.");
				handler.removeCallbacks(resetModeRunnable);
				operatingTextView.setText("結束單次計步");
				operatingTextView.startAnimation(createBlinkAnimation());
				handler.postDelayed(resetModeRunnable, 2000);
				setModeDisplay("default");
				break;
			case 6: // 6 - Speed Dial 1
				handler.removeCallbacks(resetModeRunnable);
				operatingTextView.setText("快速撥號1");
				operatingTextView.startAnimation(createBlinkAnimation());
				handler.postDelayed(resetModeRunnable, 2000);
				break;
			case 7: // 7 - Speed Dial 2
				handler.removeCallbacks(resetModeRunnable);
				operatingTextView.setText("快速撥號2");
				operatingTextView.startAnimation(createBlinkAnimation());
				handler.postDelayed(resetModeRunnable, 2000);
				break;
			case 8: // 8 - Speed Dial 3
				handler.removeCallbacks(resetModeRunnable);
				operatingTextView.setText("快速撥號3");
				operatingTextView.startAnimation(createBlinkAnimation());
				handler.postDelayed(resetModeRunnable, 2000);
				break;
			case 9: // 9 - woken up
				handler.removeCallbacks(resetModeRunnable);
				operatingTextView.setText("已喚醒");
				operatingTextView.startAnimation(createBlinkAnimation());
				// The woken-up event stays for 4 seconds, twice as long as the other events.
				handler.postDelayed(resetModeRunnable, 4000);
				break;
			case 3: // 3 - SOS
				handler.removeCallbacks(resetModeRunnable);
				operatingTextView.setText("緊急求救");
				operatingTextView.startAnimation(createBlinkAnimation());
				handler.postDelayed(resetModeRunnable, 2000);
				break;
			}
		}
	}

	public final void setModeDisplay(String mode)
	{
		Drawable drawable;
		Drawable drawable2;

		// Any other mode string leaves the label exactly as it was.
		switch (mode)
		{
		case "pedometer":
			drawable = getResources().getDrawable(R.drawable.run);
			drawable2 = getResources().getDrawable(R.drawable.right_arrow);
			drawable.setBounds(0, 0, iconSize, iconSize);
			// The arrow keeps its intrinsic size while the run icon is scaled to iconSize;
			// setCompoundDrawables needs both bounds set beforehand.
			drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
			modeTextView.setCompoundDrawables(drawable, null, drawable2, null);
			// 10 dp, converted to pixels, between the icons and the text.
			modeTextView.setCompoundDrawablePadding((int) (density * 10));
			modeTextView.setText("單次計步中");
			// Clickable only in step-counting mode, so only then does a tap reach onClick and open
			// the handle screen.
			modeTextView.setClickable(true);
			break;
		case "default":
			modeTextView.setCompoundDrawables(null, null, null, null);
			modeTextView.setText("休眠中");
			modeTextView.setClickable(false);
			break;
		}
	}

	public final Animation createBlinkAnimation()
	{
		// Fades from invisible to opaque in 400 ms and back again after a 20 ms start offset, so
		// one full blink takes 800 ms, and it keeps repeating until the view's animation is
		// cleared or replaced by the next startAnimation.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(400L);
		alphaAnimation.setStartOffset(20L);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		return alphaAnimation;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.modeTextView:
			Intent intent = new Intent(this, VirtualHandleActivity.class);
			// The handle screen uses this extra to pick its pedometer wording and to close itself
			// when the watch reports that counting has stopped.
			intent.putExtra("mode", "pedometer");
			this.startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			// The up arrow acts as Back and consumes the event; other items go to the superclass.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
