/*
 * Lists stored pedometer records and reacts to watch data while it is on screen. onCreate caches
 * the application object and turns on the options menu, and onCreateView loads records into the
 * list through loadSteps. onResume and onPause register and unregister a StepsDataReceiver whose
 * broadcasts arrive in processData, where a record notification reloads the list. The sync menu
 * item asks the watch for records by writing a command and enabling notifications.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.util.List;

import app.data.StepDao;
import app.data.PedometerRecord;
import app.steps.adapter.StepsAdapter;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;
import tw.com.pridador.imovementwatch.R;

public class StepsFragment extends androidx.fragment.app.Fragment {

    public ListView listView;
    public StepsAdapter adapter;
    public List<PedometerRecord> stepsList;

    /**
     * Created once with the fragment, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    public final BroadcastReceiver dataReceiver = new StepsDataReceiver(this);
    public MyApplication app;
    public StepDao stepDao;

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with registerReceiver in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(dataReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        activity.registerReceiver(dataReceiver, filter);
    }

    /**
     * Argument key for the page number.
     */
    private static final String ARG_PAGE = "ARG_PAGE";

    /**
     * The page number travels in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static StepsFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        StepsFragment fragment = new StepsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_steps_page1, container, false);

        listView = (ListView) rootView.findViewById(R.id.item_list);
        listView.setOnItemClickListener(new StepsItemClickListener(this));

        // listView must be assigned before this call, because loadSteps sets the adapter on it.
        loadSteps(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closes the database of the StepDao made by the latest loadSteps call.
        stepDao.database.close();

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_steps_page1, menu);

        // Search view
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();
        // Searches go to this activity's own searchable configuration, and submit is shown as a
        // button.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setOnSearchClickListener(new HideMenuGroupClickListener(this, menu));
        searchView.setOnCloseListener(new SearchCloseListener(this, menu));
    }

    public SearchView searchView;

    public final void processData(String characteristicUUID, byte[] data) {
        // Returns early when the payload is missing, which StepsDataReceiver passes through when
        // the data extra is absent.
        if (data == null)
            return;

        Log.d("StepsFragmentPage1", "processData " + characteristicUUID + " data[0]:" + data[0]);

        if ("0000ffa1-0000-1000-8000-00805f9b34fb".equals(characteristicUUID)) {
            // For ffa1, processing continues only when bit 0x10 of the first byte is set: 0x13
            // passes and 0x03 returns.
            if ((data[0] & 0x10) != 0x10) {
                return;
            } else {
                Log.d("StepsFragmentPage1", "pedometer counting...");
            }
        } else if ("0000ffa3-0000-1000-8000-00805f9b34fb".equals(characteristicUUID)) {
            // For ffa3, 0x05 and 0x0a are only logged, and any other first byte returns.
            if (data[0] == 0x05) {
                Log.d("StepsFragmentPage1", "start pedometer counting.");
            } else if (data[0] == 0x0a) {
                Log.d("StepsFragmentPage1", "stop pedometer counting.");
            } else {
                return;
            }
        } else if ("0000ffa4-0000-1000-8000-00805f9b34fb".equals(characteristicUUID)) {
            Log.d("StepsFragmentPage1", "get pedometer record");
            // ffa4 reloads every record from the database instead of decoding this payload; other
            // UUIDs do nothing beyond the log.
            loadSteps(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_deleteAll:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.message_deleteTitle)
                        .setMessage(R.string.message_deleteAll)
                        .setPositiveButton(android.R.string.yes, new ClearStepsConfirmListener(this))
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                return true;

            case R.id.menu_sync:

                BluetoothLeService service = app.bluetoothService;
                // With no service or no connected link, the user only sees a toast and nothing is
                // sent.
                if (service == null || service.connectionState != BluetoothProfile.STATE_CONNECTED) {
                    Toast.makeText(getActivity(), R.string.device_not_connected, Toast.LENGTH_SHORT).show();
                } else {
                    BluetoothGattService gattService = service.findService(GattUuids.SERVICE_UUID);
                    // If the watch does not expose the service, the item does nothing further.
                    if (gattService != null) {
                        BluetoothGattCharacteristic ncc =
                                gattService.getCharacteristic(GattUuids.COMMAND_UUID);
                        // The command byte 4 is written first and notifications on the notify
                        // characteristic are enabled second, both handed to the service in that
                        // order.
                        byte[] val = {4};
                        ncc.setValue(val);
                        app.bluetoothService.enqueueWrite(ncc);

                        BluetoothGattCharacteristic stepsChar =
                                gattService.getCharacteristic(GattUuids.NOTIFY_UUID);
                        app.bluetoothService.enqueueNotify(stepsChar, true);
                    }
                }

                return true;

            case R.id.menu_search:
                // Returning true marks the search item as handled here; the SearchView itself does
                // the work.
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplicationContext();
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    public final void loadSteps(boolean init) {
        try {
            stepDao = new StepDao(getActivity());
            // Passing true seeds sample data before reading; every call in this file passes false.
            if (init)
                stepDao.seedSampleData();

            stepsList = stepDao.getAllRecords();
            // Each call builds a new StepDao, list and adapter instead of updating the old ones.
            adapter = new StepsAdapter(getActivity(), R.layout.steps_item, stepsList);

            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
