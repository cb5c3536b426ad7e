/*
 * Drives DeviceActivity's SUOTA upload against a FakeWatch given a SUOTA service with five
 * characteristics. upload() writes the image file, opens the activity and plays the watch's status
 * notifications until the activity finishes. The tests then group the recorded writes by
 * characteristic to check several things: the memory-device and GPIO setup values, the block
 * lengths, the 20-byte data chunks with the appended checksum, the progress and the closing toast.
 * The last test sends an error status and expects a dialog and an aborted updater. watchWithSuota
 * must run first, since the helpers read the watch field it sets.
 */
package tw.com.pridador.imovementwatch.suota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.app.AlertDialog;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ota.FirmwareImage;
import app.ota.SpotaManager;
import app.ota.SpotaUuids;
import app.util.AppUtils;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;

/** The SUOTA upload of a firmware image to a watch that offers the SUOTA service (fef5). */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    private FakeWatch watch;

    private FakeWatch watchWithSuota() {
        watch = new FakeWatch().start();
        BluetoothGattService suota = new BluetoothGattService(SpotaUuids.SPOTA_SERVICE_UUID, 0);
        for (UUID id : new UUID[] {SpotaUuids.PATCH_LEN_CHAR_UUID, SpotaUuids.PATCH_DATA_CHAR_UUID,
                SpotaUuids.MEM_DEV_CHAR_UUID, SpotaUuids.GPIO_MAP_CHAR_UUID, SpotaUuids.SERV_STATUS_CHAR_UUID}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, 0x3a, 0x11);
            // Each characteristic gets the standard client configuration descriptor (0x2902),
            // through which notifications are switched on; the first test checks that the status
            // characteristic was subscribed.
            c.addDescriptor(new BluetoothGattDescriptor(FakeWatch.uuid(0x2902), 0x11));
            suota.addCharacteristic(c);
        }
        // The service is registered on the shadow GATT before connect, so that service discovery
        // after connecting finds it.
        shadowOf(watch.gatt).addDiscoverableService(suota);
        watch.connect();
        SpotaManager.app = (MyApplication) MyApplication.instance;
        return watch;
    }

    /**
     * Keeps the order of watch.writes, so get(0) is the first write to that characteristic.
     */
    private List<byte[]> written(UUID characteristic) {
        List<byte[]> list = new ArrayList<>();
        for (Map.Entry<UUID, byte[]> w : watch.writes) {
            if (w.getKey().equals(characteristic)) {
                list.add(w.getValue());
            }
        }
        return list;
    }

    /**
     * Little-endian four bytes, e.g. 0x03000000 gives 00 00 00 03.
     */
    private static byte[] uint32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private DeviceActivity upload(byte[] image) throws Exception {
        MyApplication app = (MyApplication) MyApplication.instance;
        File dir = AppUtils.getAppDir(app, ".Tickwear");
        FirmwareImage.firmwareDir = dir.getAbsolutePath();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "G25O1.img"))) {
            out.write(image);
        }
        // Clears the connection's writes so written() sees only the upload.
        watch.writes.clear();
        Intent intent = new Intent(app, DeviceActivity.class).putExtra("filename", "G25O1.img").putExtra("device", watch.device);
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        FakeWatch.idle(0);
        // One 0x10 status, then up to 20 replies of 0x02 until the activity finishes; the cap of
        // 20 keeps a stalled upload from looping forever.
        watch.notify(SpotaUuids.SERV_STATUS_CHAR_UUID, 0x10);
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            watch.notify(SpotaUuids.SERV_STATUS_CHAR_UUID, 0x02);
        }
        return activity;
    }

    /** An image of that size with its XOR checksum byte appended, as the watch must receive it. */
    private static byte[] imageWithChecksum(int size) {
        // The extra last byte starts at zero and collects the XOR of every image byte, e.g. size 2
        // gives bytes 0, 7 and checksum 0^7 = 7.
        byte[] image = new byte[size + 1];
        for (int i = 0; i < size; i++) {
            image[i] = (byte) (i * 7);
            image[size] ^= image[i];
        }
        return image;
    }

    private byte[] sentData() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (byte[] chunk : written(SpotaUuids.PATCH_DATA_CHAR_UUID)) {
            // Each data write carries at most 20 bytes; the chunks are joined in write order.
            assertTrue(chunk.length <= 20);
            sent.write(chunk);
        }
        return sent.toByteArray();
    }

    @Test
    public void imageIsSentInBlocksThenEndAndReboot() throws Exception {
        watchWithSuota();
        byte[] expected = imageWithChecksum(500);
        // The file gets only the first 500 bytes, so the app must append the checksum itself for
        // the sent data to equal all 501 bytes.
        DeviceActivity activity = upload(Arrays.copyOf(expected, 500));

        assertTrue(watch.notifying.contains(SpotaUuids.SERV_STATUS_CHAR_UUID));
        List<byte[]> memDev = written(SpotaUuids.MEM_DEV_CHAR_UUID);
        assertArrayEquals(uint32(0x03000000), memDev.get(0));
        assertArrayEquals(uint32(0xfe000000), memDev.get(1));
        assertArrayEquals(uint32(0xfd000000), memDev.get(2));
        assertArrayEquals(uint32(0x05060300), written(SpotaUuids.GPIO_MAP_CHAR_UUID).get(0));
        List<byte[]> lengths = written(SpotaUuids.PATCH_LEN_CHAR_UUID);
        // The block length is a little-endian 16-bit value: 240 is sent as 240, 0.
        assertArrayEquals(new byte[] {(byte) 240, 0}, lengths.get(0));
        // 501 bytes split into blocks of 240, 240 and 21, so the last length written is 21.
        assertArrayEquals(new byte[] {21, 0}, lengths.get(lengths.size() - 1));
        assertArrayEquals(expected, sentData());
        assertEquals(100, activity.progressBar.getProgress());
        assertTrue(activity.logWindow.getText().toString().contains("Send SPOTA reboot signal"));
        assertTrue(activity.isFinishing());
        // Polls up to 100 times 20 ms, about two seconds.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20); // the repeating toast shows from its own Timer thread
        }
        assertEquals("The firmware update is done.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageFillingItsLastBlockExactlyIsSentWhole() throws Exception {
        watchWithSuota();
        // 479 bytes plus the checksum make 480 = 2*240, so the last block is a full 240 and no
        // short block follows.
        byte[] expected = imageWithChecksum(479);
        DeviceActivity activity = upload(Arrays.copyOf(expected, 479));

        List<byte[]> lengths = written(SpotaUuids.PATCH_LEN_CHAR_UUID);
        assertArrayEquals(new byte[] {(byte) 240, 0}, lengths.get(lengths.size() - 1));
        assertArrayEquals(expected, sentData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void watchErrorStatusIsShownAndTheUploadStops() throws Exception {
        watchWithSuota();
        MyApplication app = (MyApplication) MyApplication.instance;
        FirmwareImage.firmwareDir = AppUtils.getAppDir(app, ".Tickwear").getAbsolutePath();
        // An empty image file; the test relies on the watch's error status arriving before any
        // data.
        new FileOutputStream(new File(FirmwareImage.firmwareDir, "G25O1.img")).close();
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class,
                new Intent().putExtra("filename", "G25O1.img").putExtra("device", watch.device)).setup().get();
        FakeWatch.idle(0);
        // The status 0x0c is expected to produce the dialog text below.
        watch.notify(SpotaUuids.SERV_STATUS_CHAR_UUID, 0x0c);

        assertEquals("Invalid image header", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(activity.updater.aborted);
    }
}
