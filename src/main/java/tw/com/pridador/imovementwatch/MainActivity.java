/*
 * Main screen of the app. onCreate warns when Google Play services are unavailable and shows
 * HomeFragment, stopping early if there is no Bluetooth adapter. It then starts and binds
 * BluetoothLeService, starts the version check, may offer a manufacturer-specific settings dialog,
 * and asks in one batch for every listed runtime permission not yet granted. Each onResume asks to
 * switch Bluetooth on, prompts for the notification-listener and accessibility services when
 * preferences need them, handles a permission request passed in intent extras, and reconnects the
 * last device. Back returns to HomeFragment or sends the task to the background, and onDestroy
 * unbinds and marks the application as shutting down.
 */
package tw.com.pridador.imovementwatch;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import app.util.AppUtils;

import app.ui.HomeFragment;
import app.ui.MainServiceConnection;
import app.ui.SkipGooglePlayListener;
import app.data.SettingsStore;
import app.ui.PlayServicesDialogListener;
import app.ui.PermissionDialogOkListener;
import app.ui.SkipProtectedAppsListener;
import app.ui.StartActivityOnClickListener;

import java.util.ArrayList;
import java.util.List;

import tw.com.pridador.imovementwatch.autoUpdate.MyNetworkIntentService;
import tw.com.pridador.imovementwatch.model.EmergencyHelper;
import tw.com.pridador.imovementwatch.receiver.MyAccessibilityService;
import tw.com.pridador.imovementwatch.receiver.MyNotificationListenerService;

public class MainActivity extends AppCompatActivity{
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate; onResume calls isEnabled on it every time.
     */
    public BluetoothAdapter bluetoothAdapter;
    public List<String> permissionsList;
    public MyApplication myApp;
    /**
     * The fragment on show. onBackPressed compares its class with HomeFragment to decide between
     * leaving the screen and going back home.
     */
    public Fragment currentFragment;
    public FragmentTransaction fragmentTransaction;
    public CharSequence title;

    /**
     * One instance serves both bindService in onCreate and unbindService in onDestroy, since
     * unbinding needs the same object that was bound.
     */
    public final ServiceConnection serviceConnection = new MainServiceConnection(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Set before super.onCreate and setContentView so the layout inflates with AppTheme.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EmergencyHelper eh = new EmergencyHelper(this, false);
        // SUCCESS is the only result counted as available. Any other result shows the dialog
        // unless skipGooglePlayMessage is stored as true.
        boolean supported = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(eh.context) == ConnectionResult.SUCCESS;
		boolean hidden = SettingsStore.getBoolean("skipGooglePlayMessage", false);
        if (!supported && !hidden) {
            CheckBox checkBox = new AppCompatCheckBox(this, null);
            checkBox.setText(R.string.alert_do_not_show_again);
            checkBox.setOnCheckedChangeListener(new SkipGooglePlayListener(this));

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.alert_google_title)
                    .setMessage(R.string.alert_google_message)
                    .setView(checkBox)
                    .setPositiveButton(android.R.string.ok, new PlayServicesDialogListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }

        myApp = (MyApplication) getApplicationContext();
        title = getTitle();

        // The label lets break showHome leave this block without committing, when the home
        // fragment is already current.
        showHome:
        if (savedInstanceState == null) {
            String fragTag = HomeFragment.class.getName();
            FragmentManager fm = this.getFragmentManager();
            fragmentTransaction = fm.beginTransaction();
            if (currentFragment != null) {
                String fragName = currentFragment.getClass().getName();
                if (fragTag == fragName) {
                    break showHome;
                }
                fragmentTransaction.hide(currentFragment);
            }
            // Reusing the tagged fragment avoids a second HomeFragment. The tag given to add is
            // the one that findFragmentByTag in onBackPressed looks up.
            Fragment existing = fm.findFragmentByTag(fragTag);
            Fragment target;
            if (existing != null) {
                target = existing;
                currentFragment = existing;
                fragmentTransaction.show(target);
                fragmentTransaction.commit();
            } else {
                target = new HomeFragment();
                fragmentTransaction.add(R.id.frame_container, target, fragTag);
                fragmentTransaction.commit();
            }
            currentFragment = target;
        }
        PackageManager packageManager = this.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast toast = Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT);
            toast.show();
            finish();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Calling finish() inside onCreate makes the system skip onStart and onResume and go to
        // onDestroy, so onResume never sees this null adapter. The return keeps the service from
        // being started or bound.
        if (bluetoothAdapter == null) {
            Toast toast = Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT);
            toast.show();
            finish();
            return;
        }
        myApp.setShuttingDown(false);
        Intent serviceIntent = new Intent(this, BluetoothLeService.class);
        // The service is started as well as bound, so it keeps running after onDestroy unbinds. It
        // is started only when the application holds no instance yet.
        if (myApp.bluetoothService == null) {
            startService(serviceIntent);
        }
        // BIND_AUTO_CREATE creates the service if needed, and serviceConnection then receives the
        // connection callbacks.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The app's version check.
        startService(new Intent(this, MyNetworkIntentService.class).setAction("tw.com.pridador.imovementwatch.autoUpdate.action.FETCH"));
        String manufacturer = Build.MANUFACTURER;

        // Case-insensitive match on the manufacturer string. The dialog appears unless
        // skipProtectedAppsMessage is stored as true.
        if (manufacturer != null && manufacturer.toUpperCase().contains("HUAWEI")) {
            boolean hideRationale = SettingsStore.getBoolean("skipProtectedAppsMessage", false);
            if (!hideRationale) {
                AlertDialog.Builder protectedBuilder = new AlertDialog.Builder(this);
                CheckBox protectedCheck = new AppCompatCheckBox(this, null);
                Intent protectIntent = new Intent();
                protectedCheck.setText(R.string.alert_do_not_show_again);
                protectedCheck.setOnCheckedChangeListener(new SkipProtectedAppsListener(this));
                protectedBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.huawei_dialog_title)
                        .setMessage(String.format(getString(R.string.huawei_dialog_message), getString(R.string.app_name)))
                        .setView(protectedCheck);
                // This explicit component names a system settings activity, and the query below
                // tells whether it exists on this device.
                protectIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                boolean resolved = getPackageManager().queryIntentActivities(protectIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                // If the activity is found, OK opens it through StartActivityOnClickListener. If
                // not, the dialog gets a plain OK button whose null listener only closes it.
                if (resolved) {
                    protectedBuilder.setPositiveButton(android.R.string.ok, new StartActivityOnClickListener(this, protectIntent));
                } else {
                    protectedBuilder.setNegativeButton(android.R.string.ok, null);
                }
                protectedBuilder.show();
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification shown under id 5, if there is one.
        notificationManager.cancel(5);
        // Runtime permission requests exist from API 23 onward. Earlier versions grant manifest
        // permissions at install, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionsList = new ArrayList<String>();

            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.BLUETOOTH");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_ADMIN") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.BLUETOOTH_ADMIN");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.ACCESS_COARSE_LOCATION");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.CAMERA");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.CALL_PHONE");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.READ_CONTACTS");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.READ_CALL_LOG");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.READ_CALENDAR");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.READ_PHONE_STATE");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.PROCESS_OUTGOING_CALLS") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.PROCESS_OUTGOING_CALLS");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.READ_SMS");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.SEND_SMS");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.RECEIVE_SMS");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.WAKE_LOCK") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.WAKE_LOCK");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.GET_ACCOUNTS");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.INTERNET");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_BOOT_COMPLETED") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.RECEIVE_BOOT_COMPLETED");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.MODIFY_AUDIO_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.MODIFY_AUDIO_SETTINGS");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.DISABLE_KEYGUARD") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.DISABLE_KEYGUARD");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.VIBRATE") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.VIBRATE");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.ACCESS_NETWORK_STATE");
            }
            if (ContextCompat.checkSelfPermission(this, "com.android.launcher.permission.INSTALL_SHORTCUT") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("com.android.launcher.permission.INSTALL_SHORTCUT");
            }
            if (ContextCompat.checkSelfPermission(this, "com.android.launcher.permission.UNINSTALL_SHORTCUT") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("com.android.launcher.permission.UNINSTALL_SHORTCUT");
            }


            // All missing permissions go in one request with code 1, which
            // onRequestPermissionsResult checks. Nothing is asked when the list is empty.
            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(
                        this,
                        permissionsList.toArray(new String[permissionsList.size()]),
                        1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Asks on every resume while Bluetooth is off. Request code 1 ties the answer to
        // onActivityResult, where a cancel finishes the activity.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
        boolean notifyEnabled = SettingsStore.getBoolean("ref_key_notify_incoming_call_enabled", false);
        boolean lineEnabled = SettingsStore.getBoolean("ref_key_line_calls_enabled", false);
        // The notification-listener prompt appears only when both call preferences are on and the
        // listener is not enabled.
        if (notifyEnabled && lineEnabled && !MyNotificationListenerService.isListenerEnabled(this)) {
            MyNotificationListenerService.showPermissionDialog(this);
        }
        // && binds tighter than ||, so this runs when both preferences are on, or when
        // AppUtils.isLongTermCameraAllowed() alone
        // is true.
        if (notifyEnabled && lineEnabled || AppUtils.isLongTermCameraAllowed()) {
            // If the service is off, the first dialog is shown. If it is on but its static
            // serviceId is still null, the second dialog is shown. If both are set, there is no
            // prompt.
            if (!MyAccessibilityService.isServiceEnabled(this)) {
                Log.d(TAG, "isAccessibilityEnabled: false");
                MyAccessibilityService.showPermissionDialog(this);
            } else {
                boolean a11yId = MyAccessibilityService.serviceId != null;
                if (!a11yId) {
                    MyAccessibilityService.showSecondPermissionDialog(this);
                }
            }

        }
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = getIntent();
            // The extras come from the intent that onNewIntent stores with setIntent. Removing
            // them changes that stored intent, so the next resume does not ask again.
            if (intent.hasExtra("permission_request_key")) {
                String permission = intent.getStringExtra("permission_request_key");
                String description = intent.getStringExtra("permission_request_desc");
                intent.removeExtra("permission_request_key");
                intent.removeExtra("permission_request_desc");
                // When the rationale should be shown, the permission is requested at once with
                // code 2. Otherwise a non-cancelable dialog shows the passed description, and its
                // OK goes to PermissionDialogOkListener.
                if (this.shouldShowRequestPermissionRationale(permission)) {
                    this.requestPermissions(new String[]{permission}, 2);
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage(description)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new PermissionDialogOkListener(this))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            }
        }
        BluetoothLeService btService = myApp.bluetoothService;
        // Reconnects on each resume; while the application holds no service, this step is skipped.
        if (btService != null) {
            btService.reconnectLastDevice();
        }
    }

    public static MyApplication getApp(MainActivity mainActivity) {
        return mainActivity.myApp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the enable-Bluetooth request from onResume, and declining it closes the
        // activity. All other results get the default handling.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With no current fragment, or with HomeFragment current, back moves the whole task to the
        // background instead of destroying the activity.
        if (currentFragment == null) {
            moveTaskToBack(true);
            return;
        }
        String fragTag = HomeFragment.class.getName();
        String currentTag = currentFragment.getClass().getName();
        if (fragTag == currentTag) {
            moveTaskToBack(true);
        } else {
            // Otherwise the current fragment is hidden and the tagged HomeFragment is shown in one
            // transaction, and the title is cleared.
            FragmentManager fm = this.getFragmentManager();
            fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.hide(currentFragment);
            Fragment homeFragment = fm.findFragmentByTag(fragTag);
            if (homeFragment != null) {
                currentFragment = homeFragment;
                fragmentTransaction.show(homeFragment);
                fragmentTransaction.commit();
            }
            setTitle("");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Unbinds first, unless onCreate returned before binding (no Bluetooth adapter).
        // setShuttingDown(true) then posts AppStopTask 600 ms later.
        if (bluetoothAdapter != null) {
            unbindService(serviceConnection);
        }
        myApp.setShuttingDown(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume's getIntent sees the new extras, such as a
        // permission request.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
		// Both items are hidden in onPrepareOptionsMenu, and selecting either is consumed with no
		// action.
		if (id == R.id.action_settings || id == R.id.action_ab13) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false);
		menu.findItem(R.id.action_ab13).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Only request code 1 is handled. A toast appears when the result array is empty, as
            // happens when the request is interrupted, or when its first entry is not granted.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast toast = Toast.makeText(getApplicationContext(), "Need permissions", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the title in the field and shows it on the support action bar.
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }
}
