/*
 * Runs a firmware update over Bluetooth LE while showing progress and a log. onCreate acquires a
 * full wake lock, creates a SpotaUpdateManager and registers receivers for "BluetoothGattUpdate",
 * "ProgressUpdate" and the disconnect action. It then loads the image named in the "filename"
 * extra and calls selectBank. selectBank configures the updater, splits the image into blocks of
 * 20-byte chunks and broadcasts "BluetoothGattUpdate" with step 1, so the receivers must already
 * be registered. resetUpdate and onDestroy end the session.
 */
package tw.com.pridador.imovementwatch.suota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.data.SettingsStore;
import app.ota.DeviceEventReceiver;
import app.ota.DisconnectReceiver;
import app.ota.FirmwareImage;
import app.ota.OtaFiles;
import app.ota.ProgressReceiver;
import app.ota.ScrollRunnable;
import app.ota.SpotaManager;
import watch.app.core.lib.ota.SpotaUpdateManager;

import java.util.Arrays;

import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class DeviceActivity extends AppCompatActivity {
    public MyApplication app;
	
	public PowerManager.WakeLock wakeLock;
	public SpotaManager updater;
	public BroadcastReceiver gattUpdateReceiver;
    public BroadcastReceiver progressReceiver;
    public BroadcastReceiver disconnectReceiver;
    
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView logWindow;
    public ScrollView logScroll;

    /**
     * Set in onCreate and never cleared in this class, so it always points at the most recently
     * created DeviceActivity.
     */
    public static DeviceActivity instance;
	
	/**
	 * Expects updater.firmware to be loaded, since it reads firmware.data.length. The position
	 * argument becomes selectedBank.
	 */
	public final void selectBank(int position) {
		// Memory type and GPIO pin numbers are fixed and identical for every bank; only
		// selectedBank depends on the argument.
		updater.memoryType = 3;
        updater.misoGpio = 5;
        updater.sckGpio = 0;
        updater.mosiGpio = 6;
        updater.selectedBank = position;
        updater.csGpio = 3;
        
        Log.d(DeviceActivity.this.getClass().getSimpleName(), "BANK position:"+position);
        // requestConnectionPriority exists from API 21 on. app.bluetoothService must be non-null
        // here, because it is dereferenced without a check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BluetoothGatt gatt = app.bluetoothService.getGatt();
            if (gatt != null) {
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }
        
        final Intent intent = new Intent();

        // Mode 1 uses 240-byte blocks, giving chunksPerBlock = ceil(240/20) = 12; any other mode
        // uses 1-byte blocks with one chunk each. For a 1010-byte image in mode 1, numberOfBlocks
        // = ceil(1010/240) = 5.
        int blockSize = (updater.mode == 1) ? 240 : 1;
        updater.firmware.blockSize = blockSize;
        updater.firmware.chunksPerBlock = (int) Math.ceil(((double)blockSize / 20.0));
        updater.firmware.numberOfBlocks = (int) Math.ceil((double)updater.firmware.data.length / (double)updater.firmware.blockSize);
        
        // split the image into blocks made of 20-byte chunks
        if(updater.firmware.imageType == 1) {
	        updater.firmware.blocks = new byte[updater.firmware.numberOfBlocks][][];
	
	        int sizeSum = 0;
	        int chunkCount = 0;
	        
	        for (int i = 0; i < updater.firmware.numberOfBlocks; i++) {
	            int _blockSize = updater.firmware.blockSize;
	            // The last block takes whatever remains. In the 1010-byte example: 1010 - 4*240 =
	            // 50 bytes.
	            if (i + 1 == updater.firmware.numberOfBlocks) _blockSize = updater.firmware.data.length - i * _blockSize; // remainder
	
	            updater.firmware.blocks[i] = new byte[(int) Math.ceil((double)_blockSize / 20.0)][];
	            int blockSizeSum = 0;
	            // blockSizeSum grows by 20 even when a chunk is shorter, so the loop makes
	            // ceil(_blockSize/20) chunks, matching the row length allocated above. The 50-byte
	            // block gives 3 chunks.
	            for (int k = 0; blockSizeSum < _blockSize; k++) {
	                int size = 20;
	                // Near the end of the image, the chunk is cut to the bytes left. In the
	                // example, after 1000 bytes the third chunk gets 1010 - 1000 = 10 bytes. Full
	                // 240-byte blocks split exactly into 12 chunks of 20.
	                if (sizeSum + 20 > updater.firmware.data.length) size = updater.firmware.data.length - sizeSum;
	                else if (blockSizeSum + 20 > _blockSize) size = updater.firmware.blockSize % 20;
	                byte[] subdata = Arrays.copyOfRange(updater.firmware.data, sizeSum, sizeSum + size);

	                updater.firmware.blocks[i][k] = subdata;
	
	                sizeSum += size;
	                blockSizeSum += 20;
	                chunkCount++;
	            }
	        }
	        // numberOfChunks is the total over all blocks: 4*12 + 3 = 51 in the example.
	        updater.firmware.numberOfChunks = chunkCount;
        }
        
        // Step 1 is received by gattUpdateReceiver, registered in onCreate under this same action
        // name.
        intent.setAction("BluetoothGattUpdate");
        intent.putExtra("step", 1);
        sendBroadcast(intent);
	}
	
	/**
	 * Ends an update. It requests a disconnect, clears the waiting-for-user and automatic-update
	 * flags, cancels the stored download, posts a completion toast and finishes the activity,
	 * which leads to onDestroy's cleanup.
	 */
	public void resetUpdate() {
		app.bluetoothService.markDisconnectRequested();

		app.bluetoothService.setWaitingForUser(false);
		app.setAutoFirmwareUpdate(false);
        long id = SettingsStore.getLong("ref_key_ota_download_id", 0);
        OtaFiles.cancelDownloads(id);
		
		// Firmware names containing "T2.13" get the other completion toast. updater.firmwareName
		// must be non-null here.
		if(updater.firmwareName.contains("T2.13")) {
			app.bluetoothService.postOtaDoneHalfToast();
		}
		else {
			app.bluetoothService.postOtaDoneToast();
		}

        finish();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suota_progress);
        setTitle(R.string.ota_fw_check);

        this.app = (MyApplication)MyApplication.instance;
        instance = this;
        
        // use custom layout "actionbar"
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionbar.setCustomView(R.layout.actionbar);
            actionbar.setDisplayHomeAsUpEnabled(true);

            View ab = actionbar.getCustomView();
            TextView title = ab.findViewById(R.id.action_bar_title);
            title.setText(R.string.ota_fw_check);
        }
     
        // FULL_WAKE_LOCK together with ACQUIRE_CAUSES_WAKEUP keeps the device fully awake and
        // turns the screen on while the update runs. The lock is released in onDestroy.
        this.wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock((PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
        this.wakeLock.acquire();
        
        this.updater = new SpotaUpdateManager(this);
    	
    	/* Setup our receivers */
    	this.gattUpdateReceiver = new DeviceEventReceiver(this);
        this.progressReceiver = new ProgressReceiver(this);
        this.disconnectReceiver = new DisconnectReceiver(this);

        // Registration comes before selectBank at the end of onCreate, so the step 1 broadcast has
        // a receiver.
        registerReceiver(this.gattUpdateReceiver, new IntentFilter("BluetoothGattUpdate"));
        registerReceiver(this.progressReceiver, new IntentFilter("ProgressUpdate"));
        registerReceiver(this.disconnectReceiver, new IntentFilter("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
        
        /* Load the firmware image */
        Bundle extras = this.getIntent().getExtras();
        String firmwareName = (String)extras.get("filename");
        this.updater.device = (BluetoothDevice)extras.get("device");
        this.updater.firmwareName = firmwareName;

        // A load failure is only printed; onCreate still reaches selectBank, which reads the
        // firmware data.
        try {
			this.updater.readPatch(FirmwareImage.open(firmwareName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        this.progressText = findViewById(R.id.progress_text);
        this.progressBar = findViewById(R.id.progress_bar);

        this.logScroll = findViewById(R.id.logScroll);
        this.logWindow = findViewById(R.id.logWindow);

        // The EDITABLE buffer type is needed because appendLog calls getEditableText, which
        // returns null when the text is not editable.
        this.logWindow.setText(null, TextView.BufferType.EDITABLE);
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);

        // Names containing "T2.13" always use bank 1. Other images use bank 2 or 0, as
        // AppUtils.useSecondBank decides.
        if(firmwareName.contains("T2.13")) {
            selectBank(1);
        }
        else {
            if(AppUtils.useSecondBank()) {
                selectBank(2);
            }
            else {
                selectBank(0);
            }
        }
    }

    /**
     * Adds one line to the log, then posts ScrollRunnable to the scroll view so it runs after the
     * new text is laid out.
     */
    public void appendLog(String message) {
        this.logWindow.getEditableText().append(message + "\n");
        this.logScroll.post(new ScrollRunnable(this));
    }

    /**
     * After the default back handling finishes the activity, the download stored under the shared
     * id is cancelled.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        long id = SettingsStore.getLong("ref_key_ota_download_id", 0);
        OtaFiles.cancelDownloads(id);

    }

    @Override
    public void onDestroy() {
    	Log.d(DeviceActivity.this.getClass().getSimpleName(), "onDestroy");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch lets super.onDestroy still run.
        try {
            unregisterReceiver(this.gattUpdateReceiver);
            unregisterReceiver(this.progressReceiver);
            unregisterReceiver(this.disconnectReceiver);
            this.wakeLock.release();
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's up arrow is routed through onBackPressed, so it also cancels the stored
        // download.
        case android.R.id.home:
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
