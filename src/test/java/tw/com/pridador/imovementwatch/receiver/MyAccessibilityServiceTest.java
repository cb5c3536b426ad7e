/*
 * Tests `MyAccessibilityService`. Its enabled check looks for the service's component in the
 * secure setting. While the app that handles image capture has the front window, the service keeps
 * writing {2} to the watch's 0xffa1 characteristic. When another app's window comes to the front,
 * the writes stop and `isTargetAppForeground` goes false.
 */
package tw.com.pridador.imovementwatch.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.FakeWatch.uuid;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.FakeWatch;
import tw.com.pridador.imovementwatch.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {

    /**
     * A window-state-change event that reports the given package, with a class name under it.
     */
    private static AccessibilityEvent windowOf(String pack) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pack);
        event.setClassName(pack + ".Main");
        return event;
    }

    @Test
    public void enabledCheckReadsTheSecureSetting() {
        MyApplication app = FakeWatch.freshApp();
        assertFalse(MyAccessibilityService.isServiceEnabled(app));
        // The setting is a colon-separated list of "package/class" entries; the check passes once
        // the app's own entry appears after an unrelated one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Reader:" + app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        assertTrue(MyAccessibilityService.isServiceEnabled(app));
    }

    @Test
    public void cameraAppInFrontKeepsTheWatchInCameraMode() {
        FakeWatch watch = new FakeWatch().connect();
        MyApplication app = (MyApplication) MyApplication.instance;
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Main";
        // Makes the fake camera the resolver of image-capture intents, which is how the service
        // can know which package counts as the camera.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // These static flags are set to a known start before the service is built.
        MyAccessibilityService.isTargetAppForeground = false;
        MyAccessibilityService.callbackScheduled = false;
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // Drops writes made during connect and service creation, so only the event's effects are
        // checked.
        watch.writes.clear();

        service.onAccessibilityEvent(windowOf("com.example.camera"));
        FakeWatch.idle(0);
        assertTrue(MyAccessibilityService.isTargetAppForeground);
        assertArrayEquals(new byte[] {2}, watch.lastWrite(uuid(0xffa1)));
        watch.writes.clear();
        // Another {2} write arrives within the next 59 s, so the mode is renewed while the camera
        // stays in front.
        FakeWatch.idle(59000);
        assertArrayEquals(new byte[] {2}, watch.lastWrite(uuid(0xffa1)));

        // Once a different app takes the front window, no further 0xffa1 write comes within 59 s.
        service.onAccessibilityEvent(windowOf("com.example.notes"));
        watch.writes.clear();
        FakeWatch.idle(59000);
        assertFalse(MyAccessibilityService.isTargetAppForeground);
        assertNull(watch.lastWrite(uuid(0xffa1)));
    }
}
