package testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import app.data.BreakReminderAlarm;
import app.data.DatabaseHelper;
import app.data.RepeatingToast;
import app.data.SettingsStore;
import tw.com.pridador.imovementwatch.BluetoothLeService;
import tw.com.pridador.imovementwatch.MyApplication;

/**
 * Plays the watch: saves its address, starts BluetoothLeService as the system does (its own reconnect task connects),
 * offers the watch's GATT services, answers reads from {@link #reads}, records every write in {@link #writes}, pushes notifies.
 * Usage: FakeWatch w = new FakeWatch(); w.reads.put(uuid(0x2a26), "G25".getBytes()); w.connect(); w.notify(uuid(0xffa3), 4); w.lastWrite(uuid(0xffa1));
 */
public class FakeWatch {
    public static final String ADDRESS = "C0:11:22:33:44:55";
    public final Map<UUID, byte[]> reads = new HashMap<>();
    /** Every characteristic write, in order: (characteristic UUID, bytes). */
    public final List<Map.Entry<UUID, byte[]>> writes = new ArrayList<>();
    /** Characteristics whose 2902 descriptor the app set to "notify". */
    public final Set<UUID> notifying = new HashSet<>();
    /** true: fff0 offers the new protocol's fffd/fffa in place of fff1..fff9. */
    public boolean newProtocol;
    public BluetoothLeService service;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public BluetoothGattCallback app;
    private static final List<BluetoothLeService> started = new ArrayList<>();

    public static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    /** Points the app's static handles (taken when a class loads) at this test's application. */
    public static MyApplication freshApp() {
        // an earlier test's service may still repeat a toast from its Timer thread (the OTA-done toast runs 30 s)
        for (BluetoothLeService old : started) {
            for (RepeatingToast t : new RepeatingToast[] {old.otaPrepareToast, old.otaDoneHalfToast, old.otaDoneToast, old.connectingToast}) {
                if (t != null) {
                    t.cancel();
                }
            }
        }
        started.clear();
        MyApplication a = (MyApplication) RuntimeEnvironment.getApplication();
        MyApplication.instance = a;
        BluetoothLeService.app = a;
        BreakReminderAlarm.appContext = a;
        SettingsStore.preferences = PreferenceManager.getDefaultSharedPreferences(a);
        if (DatabaseHelper.database != null) {
            DatabaseHelper.database.close();
        }
        DatabaseHelper.database = null;
        DatabaseHelper.instance = null;
        return a;
    }

    /** Saves the watch's address, switches Bluetooth on and starts the service; the app calls connectGatt. */
    public FakeWatch start() {
        freshApp();
        SettingsStore.putString("ref_key_device_address", ADDRESS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            ShadowBluetoothGatt sg = shadowOf(g);
            app = sg.getGattCallback();
            sg.setGattCallback(new Relay());
            for (BluetoothGattService s : services()) {
                sg.addDiscoverableService(s);
            }
        });
        service = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1).get();
        started.add(service);
        idle(0);
        return this;
    }

    /** start(), then the watch accepts the connection; the app discovers services and runs its setup writes. */
    public FakeWatch connect() {
        if (service == null) {
            start();
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2);
        idle(1000);
        return this;
    }

    public void disconnect() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 0);
        idle(0);
    }

    /** The watch notifies: value lands on the characteristic, then the app's onCharacteristicChanged runs. */
    public void notify(UUID characteristic, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic c = find(characteristic);
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c);
        idle(0);
    }

    /** The last bytes written to the characteristic, or null. */
    public byte[] lastWrite(UUID characteristic) {
        byte[] last = null;
        for (Map.Entry<UUID, byte[]> w : writes) {
            if (w.getKey().equals(characteristic)) {
                last = w.getValue();
            }
        }
        return last;
    }

    public BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService s : gatt.getServices()) {
            if (s.getCharacteristic(characteristic) != null) {
                return s.getCharacteristic(characteristic);
            }
        }
        throw new AssertionError("watch has no " + characteristic);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();
        list.add(service(0x1800, 0x2a00));
        list.add(service(0x180a, 0x2a26, 0x2a28));
        list.add(service(0x180f, 0x2a19));
        list.add(service(0x1802, 0x2a06));
        list.add(service(0xffa0, 0xffa1, 0xffa2, 0xffa3, 0xffa4, 0xffa5, 0xffa6, 0xffa7, 0xffa8, 0xffa9, 0xfffe));
        list.add(newProtocol ? service(0xfff0, 0xfffd, 0xfffa, 0x2a19)
                : service(0xfff0, 0xfff1, 0xfff2, 0xfff3, 0xfff4, 0xfff5, 0xfff6, 0xfff7, 0xfff8, 0xfff9, 0xfffa));
        return list;
    }

    private static BluetoothGattService service(int id, int... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int c : characteristics) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            ch.setValue(new byte[0]);
            s.addCharacteristic(ch);
        }
        return s;
    }

    /** Stands between the shadow gatt and the app's callback: records writes, answers reads. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // arrives later, as from the Bluetooth stack (the shadow answers gatt.connect() at once)
            new Handler(Looper.getMainLooper()).post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
            onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            c.setValue(reads.getOrDefault(c.getUuid(), new byte[0]));
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            writes.add(new SimpleEntry<>(c.getUuid(), c.getValue().clone()));
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getValue()[0] != 0) {
                notifying.add(d.getCharacteristic().getUuid());
            } else {
                notifying.remove(d.getCharacteristic().getUuid());
            }
            app.onDescriptorWrite(g, d, status);
        }
    }
}
