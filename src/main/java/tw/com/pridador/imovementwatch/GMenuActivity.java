/*
 * Shows up to five launcher apps in a grid and lets a connected BLE device move the grid by
 * sending a level. onCreate builds one list of ResolveInfo and hands it to both the adapter and
 * the click listener. On first start the list comes from the launcher query and each slot's
 * package and activity names are stored in SettingsStore; later it is rebuilt from those stored
 * names. While resumed, dataReceiver is registered and two delayed tasks are pending. onPause
 * removes them all and sends a one-byte command with notifications off through communicateDevice.
 */
package tw.com.pridador.imovementwatch;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.GattUuids;
import app.ui.AppLaunchClickListener;
import app.ui.MenuInitTask;
import app.ui.FinishActivityRunnable;
import app.ui.BleDataReceiver;
import app.data.SettingsStore;
import app.data.TimeUtils;
import app.steps.adapter.AppAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GMenuActivity extends AppCompatActivity {

    public String tag = GMenuActivity.class.getName();
    public MyApplication app;
    public Handler handler;
    public GridView gridView;
    public final Runnable finishTask = new FinishActivityRunnable(this);
    /**
     * Registered in onResume and unregistered in onPause, and the two calls must stay paired:
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public final BroadcastReceiver dataReceiver = new BleDataReceiver(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmenu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        app = (MyApplication) this.getApplication();
        handler = new Handler();

        gridView = (GridView) findViewById(R.id.gvGMenu);
        List<ResolveInfo> allApps = new ArrayList<ResolveInfo>();
        PackageManager pckManager = this.getPackageManager();
        // Index i of both arrays forms the key pair for grid slot i, and the loops below use the
        // same index in both, so their order and length must match.
        String[] package_name = new String[]{"ref_key_myPackage1", "ref_key_myPackage2", "ref_key_myPackage3", "ref_key_myPackage4", "ref_key_myPackage5"};
        String[] ActivityName = new String[]{"ref_key_myAppName1", "ref_key_myAppName2", "ref_key_myAppName3", "ref_key_myAppName4", "ref_key_myAppName5"};
        // Slot 1's package key alone picks the branch. If it is absent, nothing was stored yet; if
        // it is present, every slot is read back from SettingsStore.
        String tPackageName = SettingsStore.getString("ref_key_myPackage1", null);
        if (tPackageName == null) {
            // Nothing stored yet: take the first five launcher apps and remember them
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The first five launcher activities, in the order returned, are saved and shown;
            // with fewer, all of them.
            List<ResolveInfo> list2 = pckManager.queryIntentActivities(mainIntent, 0);
            for (int i = 0; i < 5 && i < list2.size(); i++) {
                ResolveInfo info = list2.get(i);
                SettingsStore.putString(package_name[i], info.activityInfo.applicationInfo.packageName);
                SettingsStore.putString(ActivityName[i], info.activityInfo.name);
                allApps.add(info);
            }
        } else {
            Intent myIntent = new Intent();
            for (int i = 0; i < 5; i++) {
                String getPackageName = SettingsStore.getString(package_name[i], null);
                String getActivityName = SettingsStore.getString(ActivityName[i], null);
                // A slot left empty at the first start (fewer than five apps) is skipped.
                if (getPackageName == null) {
                    continue;
                }
                myIntent.setClassName(getPackageName, getActivityName);
                // resolveActivity gives null when the stored activity no longer resolves, and that
                // slot is dropped so later apps move up. Example: if slot 2 is gone, slot 3's app
                // shows at grid position 1 and the grid holds four items.
                ResolveInfo myInfo = pckManager.resolveActivity(myIntent, 0);
                if (myInfo != null) {
                    allApps.add(myInfo);
                }
            }
        }
        // The adapter and the click listener share allApps, so grid position n both shows and
        // launches allApps.get(n).
        AppAdapter adapter = new AppAdapter(this, R.layout.activity_gmenu_list_item, allApps);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AppLaunchClickListener(this, allApps));
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

        registerReceiver(dataReceiver, dataFilter);

        handler.postDelayed(new MenuInitTask(this), 1000);

        // 1000 * 60 * 5 = 300000 ms. onPause removes this task, so the five minutes start over at
        // each resume and only run out if the screen stays resumed that long.
        handler.postDelayed(finishTask, 1000 * 60 * 5);
    }

    public static void relayData(GMenuActivity act, String uuid, byte[] data) {
        act.onDataReceived(uuid, data);
    }

    public static boolean relayCommand(GMenuActivity act, byte[] data, boolean enab) {
        return act.communicateDevice(data, enab);
    }

    /**
     * Null data, another UUID, or a length other than two leaves the grid as it is.
     */
    public final void onDataReceived(String uuid, byte[] data) {
        if (data == null) {
            return;
        }
        if ("0000ffa2-0000-1000-8000-00805f9b34fb".equals(uuid) && data.length == 2) {
            byte[] reversed = TimeUtils.reverseBytes(data);
            // The bands are 18 wide: 72 and up scrolls to 0, 54 to 71 to 1, 36 to 53 to 2, 18 to
            // 35 to 3, and anything lower, negatives included, to 4. Example: level 60 fails >= 72
            // and passes >= 54, so the grid scrolls to position 1.
            int level = TimeUtils.bytesToInt(reversed);
            // Map the received level onto one of the five grid positions
            if (level >= 72) {
                gridView.smoothScrollToPosition(0);
            } else if (level < 72 && level >= 54) {
                gridView.smoothScrollToPosition(1);
            } else if (level < 54 && level >= 36) {
                gridView.smoothScrollToPosition(2);
            } else if (level < 36 && level >= 18) {
                gridView.smoothScrollToPosition(3);
            } else {
                gridView.smoothScrollToPosition(4);
            }
        }
    }

    /**
     * Returns true only when the service is connected, the 0000ffa0 service is found and
     * enqueueWrite accepts the write; otherwise it returns false. With no connected service, a
     * device_error toast is shown and nothing is queued.
     */
    public final boolean communicateDevice(byte[] data, boolean enabled) {
        Log.d(tag, "communicateDevice");
        boolean ok = false;
        BluetoothLeService service = app.bluetoothService;
        if (service == null || service.connectionState != BluetoothProfile.STATE_CONNECTED) {
            Toast toast = Toast.makeText(this, this.getString(R.string.device_error), Toast.LENGTH_SHORT);
            toast.show();
            return ok;
        }
        BluetoothGattService svc = service.findService(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
        if (svc != null) {
            BluetoothGattCharacteristic characteristic = svc.getCharacteristic(GattUuids.commandUuid);
            characteristic.setValue(data);
            ok = app.bluetoothService.enqueueWrite(characteristic);
            // The notify request is queued after the write whatever enqueueWrite returned, and its
            // outcome does not change the returned value.
            BluetoothGattCharacteristic notifyCharacteristic = svc.getCharacteristic(GattUuids.notifyUuid);
            app.bluetoothService.enqueueNotify(notifyCharacteristic, enabled);
        }
        return ok;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int opId = item.getItemId();
        if (opId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume: the receiver is removed, and removeCallbacksAndMessages(null) drops
        // both delayed tasks.
        unregisterReceiver(dataReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Sends a single 0x00 byte with notifications off. When no device is connected, this shows
        // the device_error toast even though the screen is leaving.
        this.communicateDevice(new byte[]{0x00}, false);
    }

}
