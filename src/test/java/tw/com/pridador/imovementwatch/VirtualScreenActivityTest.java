/*
 * Checks the screen that mirrors the watch over Bluetooth, driven by FakeWatch. Values preloaded
 * into reads feed the first display, notify pushes a value on a characteristic, and lastWrite
 * returns what the app wrote. FakeWatch.idle runs the pending work before each assertion. The
 * second test follows one pass from the screen into the handle activity and back, then
 * disconnects.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.FakeWatch.uuid;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.SettingsStore;
import testing.FakeWatch;

@RunWith(RobolectricTestRunner.class)
public class VirtualScreenActivityTest {

    @Test
    public void withoutTheWatchTheScreenSaysSoAndCloses() {
        // No FakeWatch is connected here, so the screen starts without a watch.
        FakeWatch.freshApp();
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        // Lets the startup check run; it ends in the toast and the finish.
        FakeWatch.idle(0);
        assertEquals("The watch is not connected", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mirrorsTheWatchAndTheHandleEndsPedometerCounting() {
        FakeWatch watch = new FakeWatch();
        // Values answered when the app reads these characteristics. The 87 comes out as the
        // battery text "87%".
        watch.reads.put(uuid(0xffa1), new byte[] {0x11});
        watch.reads.put(uuid(0x2a19), new byte[] {87});
        watch.connect();
        // Stored after connecting, and shown unchanged as the firmware text.
        SettingsStore.putString("ref_key_device_firmware_version", "G25O1");
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        FakeWatch.idle(0);
        assertEquals("87%", screen.batteryLevelTextView.getText().toString());
        assertEquals("G25O1", screen.firmwareVersionTextView.getText().toString());
        assertEquals("單次計步中", screen.modeTextView.getText().toString());

        // A notification of 5 on 0xffa3 changes the operating text at once, and after idle(2000)
        // the text moves to another state.
        watch.notify(uuid(0xffa3), 5);
        assertEquals("啟動單次計步", screen.operatingTextView.getText().toString());
        FakeWatch.idle(2000);
        assertEquals("休眠", screen.operatingTextView.getText().toString());

        // Tapping the mode text opens the handle activity in "pedometer" mode.
        screen.modeTextView.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("pedometer", open.getStringExtra("mode"));
        VirtualHandleActivity handle = Robolectric.buildActivity(VirtualHandleActivity.class, open).setup().get();
        // Back writes the single byte 4 to 0xffa1 and shows a dialog.
        handle.findViewById(R.id.btnBack).performClick();
        FakeWatch.idle(0);
        assertArrayEquals(new byte[] {4}, watch.lastWrite(uuid(0xffa1)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The watch's notification of 10 closes the dialog and finishes the handle activity. It
        // also changes the mode text on the screen, which stays open.
        watch.notify(uuid(0xffa3), 10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(handle.isFinishing());
        assertEquals("休眠中", screen.modeTextView.getText().toString());

        // Losing the connection finishes the screen.
        watch.disconnect();
        assertTrue(screen.isFinishing());
    }
}
