/*
 * Robolectric tests of the two Bluetooth LE scan screens, the list DeviceScanActivity and the
 * radar DeviceScanRadarActivity. Setup turns the shadow adapter on and grants location access.
 * Each test feeds adverts straight into the single registered LeScanCallback and checks what the
 * screen lists or returns. A picked watch comes back as an activity result carrying device_address
 * and, from the list, device_name, and the callback must be unregistered once the scan ends. The
 * last test checks that a resumed scan gets a new five-minute limit.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ui.RadarItemClickListener;

import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    /** Advert "complete list of 16-bit services: ffa0", as the watch sends it. */
    private static final byte[] WATCH_ADVERT = {3, 3, (byte) 0xa0, (byte) 0xff};
    /**
     * The default adapter, enabled in setup; tests read its registered scan callbacks through its
     * shadow.
     */
    private BluetoothAdapter adapter;

    @Before
    public void bluetoothOnAndLocationGranted() {
        shadowOf(FakeWatch.freshApp()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private BluetoothDevice device(String address, String name) {
        // The name is set on the device's shadow so the screens have a name to show.
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void listsNearbyWatchesOnlyAndReturnsThePickedOne() {
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // An advert laid out like WATCH_ADVERT but carrying one 16-byte service id; the length
        // byte 17 counts the type byte plus the 16 id bytes.
        byte[] advert128 = new byte[18];
        advert128[0] = 17;
        advert128[1] = 7;
        byte[] base = {(byte) 0xfb, 0x34, (byte) 0x9b, 0x5f, (byte) 0x80, 0, 0, (byte) 0x80, 0, 0x10, 0, 0, (byte) 0xa0, (byte) 0xff, 0, 0};
        System.arraycopy(base, 0, advert128, 2, 16);

        // Four devices: the watch advert at -60 and at -90, a different service list at -40, and
        // the 16-byte form at -70; the list must show two of them, with the -60 watch first.
        scan.onLeScan(device(FakeWatch.ADDRESS, "Watch"), -60, WATCH_ADVERT);
        scan.onLeScan(device("C0:11:22:33:44:66", "Far"), -90, WATCH_ADVERT);
        scan.onLeScan(device("C0:11:22:33:44:77", "Band"), -40, new byte[]{3, 3, 0x0d, 0x18});
        scan.onLeScan(device("C0:11:22:33:44:88", "Watch128"), -70, advert128);
        FakeWatch.idle(0);

        ListView list = activity.findViewById(R.id.found_devices);
        assertEquals(2, list.getAdapter().getCount());
        // populateItems creates the row views so their texts can be read.
        shadowOf(list).populateItems();
        assertEquals("Watch", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        assertEquals(FakeWatch.ADDRESS, ((TextView) list.getChildAt(0).findViewById(R.id.device_address)).getText().toString());

        // Picking the row must finish the screen with RESULT_OK, carry the address and name, and
        // stop the scan.
        shadowOf(list).performItemClick(0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(FakeWatch.ADDRESS, shadowOf(activity).getResultIntent().getStringExtra("device_address"));
        assertEquals("Watch", shadowOf(activity).getResultIntent().getStringExtra("device_name"));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(scan));
    }

    @Test
    public void scanButtonClearsTheListAndScansAgain() {
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device(FakeWatch.ADDRESS, "Watch"), -60, WATCH_ADVERT);
        FakeWatch.idle(0);
        ListView list = activity.findViewById(R.id.found_devices);
        assertEquals(1, list.getAdapter().getCount());

        // The button empties the list and stops scanning at once; scanning must be back on after
        // 500 ms of idling.
        activity.findViewById(R.id.button_scan).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(activity.scanning);
        FakeWatch.idle(500);
        assertTrue(activity.scanning);
    }

    @Test
    public void refusingToSwitchBluetoothOnClosesTheScreen() {
        // Bluetooth is off before the screen starts, so the screen must ask for it to be enabled.
        shadowOf(adapter).setEnabled(false);
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void radarReturnsTheFirstWatchCloseEnough() {
        DeviceScanRadarActivity activity = Robolectric.buildActivity(DeviceScanRadarActivity.class).setup().get();
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice watch = device(FakeWatch.ADDRESS, "Watch");

        // At -70 the rssi is shown but the screen stays open.
        scan.onLeScan(watch, -70, WATCH_ADVERT);
        FakeWatch.idle(0);
        assertEquals("-70", ((TextView) activity.findViewById(R.id.device_rssi)).getText().toString());
        assertFalse(activity.isFinishing());

        // At -45 the radar also stays open at first, then finishes after 1200 ms of idling and
        // returns the watch address.
        scan.onLeScan(watch, -45, WATCH_ADVERT);
        FakeWatch.idle(0);
        assertEquals("-45", ((TextView) activity.findViewById(R.id.device_rssi)).getText().toString());
        assertFalse(activity.isFinishing());
        FakeWatch.idle(1200);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(FakeWatch.ADDRESS, shadowOf(activity).getResultIntent().getStringExtra("device_address"));
    }

    @Test
    public void tappingARadarItemEndsTheScanWithoutAWatch() {
        DeviceScanRadarActivity activity = Robolectric.buildActivity(DeviceScanRadarActivity.class).setup().get();
        // A null view and position 0 are enough; the listener must cancel and unregister every
        // scan callback.
        new RadarItemClickListener(activity).onItemClick(null, null, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aScanStartedAgainRunsItsOwnFiveMinutes() {
        // The same timing is checked on both screens in turn.
        for (Class<? extends Activity> screen : List.of(DeviceScanActivity.class, DeviceScanRadarActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // Three minutes in, pause and resume restart the scan; six minutes after the first
            // start one callback is still registered, and at eight minutes, five after the
            // restart, none is.
            FakeWatch.idle(3 * 60 * 1000);
            controller.pause().resume();
            FakeWatch.idle(3 * 60 * 1000);
            assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
            FakeWatch.idle(2 * 60 * 1000);
            assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        }
    }
}
