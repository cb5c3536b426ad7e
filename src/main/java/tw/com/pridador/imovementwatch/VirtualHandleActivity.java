/*
 * Screen shown while the watch is counting steps, with a back button to end counting and a forward
 * button to leave. The launching intent's mode extra and the model code choose the description
 * text. The back button either queues a stop command over Bluetooth and shows a processing dialog,
 * or, for a "T" model, shows a dialog asking the user to stop on the watch. A receiver registered
 * only between onResume and onPause passes characteristic data to handleData, and a stop report in
 * pedometer mode closes both dialogs and the activity.
 */
package tw.com.pridador.imovementwatch;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.util.AppUtils;

import app.ui.DataAvailableReceiver;
import app.ui.GattUuids;
import app.ui.VirtualHandleClickListener;

public class VirtualHandleActivity extends AppCompatActivity implements View.OnClickListener
{

	public static final String TAG = VirtualHandleActivity.class.getSimpleName();

	/**
	 * Empty unless the intent carries a mode extra; with the empty value the onCreate switch keeps
	 * its defaults and a stop report never finishes the activity.
	 */
	public String mode = "";

	public MyApplication app;

	public final BroadcastReceiver gattReceiver = new DataAvailableReceiver(this);

	/**
	 * 0 for a null model code, 2 for a code starting with "T", and 1 otherwise; only the value 2
	 * changes behavior here.
	 */
	public int deviceType = 0;

	/**
	 * Both dialogs stay null until the back button creates one; handleData checks for null before
	 * dismissing either.
	 */
	public AlertDialog stepDialog;

	public AlertDialog connectingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_screen_handle);

		app = ((MyApplication) MyApplication.instance);

		Intent intent = getIntent();
		if (intent.hasExtra("mode"))
		{
			this.mode = intent.getStringExtra("mode");
		}

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null)
		{

			// 16: show custom view
			supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			supportActionBar.setCustomView(R.layout.actionbar);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			TextView textView = (TextView) supportActionBar.getCustomView()
					.findViewById(R.id.action_bar_title);
			textView.setText("進行中模式");

		}

		String modelCode = AppUtils.getModelCode();

		if (modelCode == null)
		{
			deviceType = 0;
		} else if (modelCode.startsWith("T"))
		{
			deviceType = 2;
		} else
		{
			deviceType = 1;
		}

		TextView modeTextView = (TextView) findViewById(R.id.modeTextView);
		TextView textView = (TextView) findViewById(R.id.descTextView);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		Button btnForword = (Button) findViewById(R.id.btnForward);
		btnBack.setOnClickListener(this);
		btnForword.setOnClickListener(this);

		float density = getResources().getDisplayMetrics().density;

		// The icon is a 30 dp square converted to pixels, so a density of 2.0 gives 60 by 60.
		int intrinsicHeight = Math.round(30 * density);
		int intrinsicWidth = Math.round(30 * density);
		Drawable drawable = getResources().getDrawable(R.drawable.run);

		String s = "一代錶單次計步中較不容易執行喚醒動作，可選擇進行以下操作：";

		switch (mode)
		{
		case "pedometer":
			drawable = getResources().getDrawable(R.drawable.run);
			if (deviceType == 2)
			{
				s = "可選擇進行以下操作：";
			}
			break;
		}
		// setCompoundDrawables draws a drawable only at bounds already set, so the bounds are set
		// first.
		drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
		modeTextView.setCompoundDrawables(drawable, null, null, null);
		modeTextView.setText("單次計步中");
		textView.setText(s);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Must stay paired with the registration in onResume, since unregistering a receiver that
		// is not registered throws.
		unregisterReceiver(gattReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		BroadcastReceiver broadcastReceiver = gattReceiver;
		IntentFilter intentFilter = new IntentFilter();
		// Only data-available broadcasts reach this screen; connect and disconnect events are not
		// listened for.
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		registerReceiver(broadcastReceiver, intentFilter);

	}

	// Accessors used by the listeners and the receiver
	public static AlertDialog getStepDialog(VirtualHandleActivity activity)
	{
		return activity.stepDialog;
	}

	public static void handleCharacteristicData(VirtualHandleActivity activity, String uuid, byte[] data)
	{
		activity.handleData(uuid, data);
	}

	public final void handleData(String uuid, byte[] data)
	{
		if (data == null || uuid == null)
		{
			return;
		}

		// Only the first byte is read, masked to the range 0 to 255 so that bytes with the top bit
		// set don't become negative.
		int valueInt = data[0] & 0xff;

		switch (uuid)
		{
		case "0000ffa1-0000-1000-8000-00805f9b34fb":
			// Bit 0x10 marks step counting, so 0x13 passes and 0x03 does not; here it is only
			// logged.
			if ((valueInt & 0x10) == 0x10)
			{
				Log.d(TAG, "pedometer step counting: " + valueInt);
			}

			break;
		case "0000ffa3-0000-1000-8000-00805f9b34fb":
			switch (valueInt)
			{
			case 5: // 5-start pedometer counting
				Log.d(TAG, "start pedometer counting.");
				break;
			case 10: // 10-stop pedometer counting.
				Log.d(TAG, "stop pedometer counting.");
				// 手錶回應已結束計步事件時，要移除連線中對話視窗與計步中對話視窗
				if (mode.equals("pedometer"))
				{
					if (connectingDialog != null && connectingDialog.isShowing())
					{
						connectingDialog.dismiss();
					}
					if (stepDialog != null && stepDialog.isShowing())
					{
						stepDialog.dismiss();
					}
					finish();
				}
				break;
			}
		}
	}

	public void sendStopCommand()
	{
		BluetoothLeService bluetoothService = app.bluetoothService;
		// Returns without writing when the service is missing or its connection state is not 2, or
		// below, when the gesture service is not found.
		if (bluetoothService == null || bluetoothService.connectionState != 2)
		{
			return;
		}

		BluetoothGattService gestureService = bluetoothService.findService(GattUuids.gestureService);
		if (gestureService != null)
		{
			BluetoothGattCharacteristic gestureCharacteristic = gestureService
					.getCharacteristic(GattUuids.gestureEnableCharacteristic);
			byte[] enableValue = new byte[1];
			enableValue[0] = 0x04; // 0x04:結束單次計步
			gestureCharacteristic.setValue(enableValue);
			app.bluetoothService.enqueueWrite(gestureCharacteristic);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			// A "T" model sends no command; the user stops counting on the watch, and the
			// resulting stop report closes this dialog.
			if (deviceType == 2)
			{

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.activity_user_guide_steps, null);
				stepDialog = new AlertDialog.Builder(this).setTitle("二代錶請操作手錶來結束計步")
						.setView(dialogView).show();
				// Only touches outside the dialog are blocked; the OK button gets its own
				// listener, given this activity.
				stepDialog.setCanceledOnTouchOutside(false);
				Button btnOK = (Button) stepDialog.findViewById(R.id.button_ok);
				btnOK.setOnClickListener(new VirtualHandleClickListener(this));

			} else
			{
				sendStopCommand();
				connectingDialog = new AlertDialog.Builder(this).setMessage("處理中...").show();
			}
			break;
		case R.id.btnForward:
			finish();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
