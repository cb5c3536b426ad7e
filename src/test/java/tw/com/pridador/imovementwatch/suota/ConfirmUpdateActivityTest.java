/*
 * Tests the firmware-update confirmation. With the image file present, pressing OK in the screen's
 * dialog writes the byte 9 to characteristic ffa1 and finishes the screen. The next connect of the
 * watch then starts DeviceActivity with the image file name and the device. Without the image,
 * startFirmwareUpdate writes 0x0a to the same characteristic instead.
 */
package tw.com.pridador.imovementwatch.suota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.FakeWatch.uuid;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.SettingsStore;
import app.ota.OtaFiles;
import app.util.AppUtils;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class ConfirmUpdateActivityTest {

    @Test
    public void okPutsTheWatchInUpdateModeAndTheReconnectStartsTheUpload() throws Exception {
        FakeWatch watch = new FakeWatch().connect();
        MyApplication app = (MyApplication) MyApplication.instance;
        OtaFiles.downloadManager = app.getSystemService(DownloadManager.class);
        SettingsStore.putString("ref_key_ota_new_fw_version", "G25O1");
        // Creates an empty image named after the stored version in the app's .Tickwear folder;
        // createNewFile returns false when the file already exists, so a leftover file fails this
        // assertion.
        assertTrue(new File(AppUtils.getAppDir(app, ".Tickwear"), "G25O1.img").createNewFile());

        ConfirmUpdateActivity screen = Robolectric.buildActivity(ConfirmUpdateActivity.class,
                new Intent().putExtra("download_id", 0L)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the queued work run before the write is read.
        FakeWatch.idle(0);
        assertArrayEquals(new byte[] {9}, watch.lastWrite(uuid(0xffa1)));
        assertTrue(screen.isFinishing());

        // This second connect plays the watch coming back after the write; the upload screen is
        // expected to be started only then.
        watch.connect();
        Intent upload = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("G25O1.img", upload.getStringExtra("filename"));
        assertEquals(watch.device, upload.getParcelableExtra("device"));
    }

    @Test
    public void withoutTheImageTheWatchIsToldToLeaveUpdateMode() {
        FakeWatch watch = new FakeWatch().connect();
        SettingsStore.putString("ref_key_ota_new_fw_version", "G25O2");
        OtaFiles.downloadManager = MyApplication.instance.getSystemService(DownloadManager.class);
        // No G25O2.img is created in this test, so the image is missing when the update starts
        // directly through the static method.
        ConfirmUpdateActivity.startFirmwareUpdate();
        FakeWatch.idle(0);
        assertArrayEquals(new byte[] {0x0a}, watch.lastWrite(uuid(0xffa1)));
    }
}
