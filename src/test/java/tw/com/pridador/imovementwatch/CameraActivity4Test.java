/*
 * Robolectric tests of the camera screen CameraActivity4 as it works with a FakeWatch link and
 * with the camera settings screen. open() builds the shared setup: it connects the fake watch,
 * grants permissions, registers two cameras, empties the photo library, clears recorded watch
 * writes, starts the activity and raises its preview surface, leaving the watch and app fields set
 * for the test. Each test then drives watch notifications, button clicks or permission results. It
 * checks the watch writes, the media-scanner broadcasts counted by scans(), the stored settings
 * and whether the activity is finishing.
 */
package tw.com.pridador.imovementwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.FakeWatch.uuid;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.widget.PopupMenu;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;

import app.data.SettingsStore;
import testing.FakeWatch;
import tw.com.pridador.imovementwatch.model.MyCameraTimeoutPreference;

@RunWith(RobolectricTestRunner.class)
public class CameraActivity4Test {

    /**
     * Set by open(); tests read its writes and its notifying set after the activity has run.
     */
    private FakeWatch watch;
    private MyApplication app;

    /** Permissions granted, a back and a front camera, an empty photo library; the screen resumes and its surface appears. */
    private ActivityController<CameraActivity4> open() {
        watch = new FakeWatch().connect();
        app = (MyApplication) MyApplication.instance;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Cameras 0 and 1 are registered with their CameraInfo before the activity starts, so it
        // finds both a back and a front camera when it looks.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        emptyPhotoLibrary();
        // Clearing here makes lastWrite report only what the activity writes, not what connecting
        // the watch wrote.
        watch.writes.clear();

        // setup() runs create, start and resume, so the screen is fully resumed before its surface
        // appears.
        ActivityController<CameraActivity4> controller = Robolectric.buildActivity(CameraActivity4.class).setup();
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) shadowOf(controller.get().surfaceView)).getFakeSurfaceHolder();
        // The fake holder's callbacks are called by hand so the activity's surface handling runs
        // as when a real preview surface is created.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        return controller;
    }

    private void emptyPhotoLibrary() {
        RoboCursor photos = new RoboCursor();
        photos.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA));
        // No rows, so any query on the external images store gets an empty cursor with just these
        // two columns.
        photos.setResults(new Object[0][]);
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos);
    }

    /**
     * Counts every media-scanner broadcast sent so far; the timer test relies on one being sent
     * per saved picture.
     */
    private long scans() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count();
    }

    @Test
    public void watchButtonTakesAPictureAndLeavesTheCamera() {
        ActivityController<CameraActivity4> controller = open();
        CameraActivity4 camera = controller.get();
        // Lets the activity's queued watch setup run before its writes and notification state are
        // checked.
        FakeWatch.idle(0);
        assertArrayEquals(new byte[] {2}, watch.lastWrite(uuid(0xffa1)));
        assertTrue(watch.notifying.contains(uuid(0xffa3)));

        // Notifying value 2 on uuid(0xffa3) must save a picture, which is found through the file
        // path in the first media-scanner broadcast.
        watch.notify(uuid(0xffa3), 2);
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        File photo = new File(scan.getData().getPath());
        assertTrue(photo.exists());
        assertTrue(photo.getParent().endsWith("Pridador_Camera"));
        assertTrue(photo.getName().startsWith("P_") && photo.getName().endsWith(".jpg"));

        // Value 0x0b on the same characteristic must end the screen; pausing it then must write 0
        // to uuid(0xffa1) and release the camera field.
        watch.notify(uuid(0xffa3), 0x0b);
        assertTrue(camera.isFinishing());
        controller.pause();
        FakeWatch.idle(0);
        assertArrayEquals(new byte[] {0}, watch.lastWrite(uuid(0xffa1)));
        assertFalse(camera.camera != null);
    }

    @Test
    public void timerSetInTheCameraSettingsCountsItsSecondsAndThePictureSizeChoiceIsKept() {
        FakeWatch.freshApp();
        // Sets a 10-second timer through the real settings screen, opened on its camera section by
        // the ref_key extra, and confirms it with the dialog's positive button.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(MyApplication.instance, PreferencesActivity.class).putExtra("ref_key", "camera")).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        MyCameraTimeoutPreference timer = (MyCameraTimeoutPreference) fragment.findPreference("ref_key_camera_secs");
        timer.performClick(fragment.getPreferenceScreen());
        timer.numberPicker.setValue(10);
        ((AlertDialog) timer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        CameraActivity4 camera = open().get();
        // The timer button is clicked before the shutter button, so the picture waits on the
        // stored seconds.
        camera.findViewById(R.id.btn_timer).performClick();
        camera.findViewById(R.id.btn_takepicture).performClick();
        // With 10 seconds set, no picture is saved after 10900 ms of idling and one is saved after
        // 200 ms more, so the shot lands between 10.9 and 11.1 seconds after the click.
        FakeWatch.idle(10900);
        assertEquals(0, scans());
        FakeWatch.idle(200);
        assertEquals(1, scans());

        camera.findViewById(R.id.btn_pictureSize).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        List<Camera.Size> sizes = camera.camera.getParameters().getSupportedPictureSizes();
        // Sorted by area, largest first, to match the menu order; for example 4000x3000 ranks
        // before 1920x1080, and the largest size must be the checked item 0.
        sizes.sort((a, b) -> b.width * b.height - a.width * a.height);
        assertTrue(menu.getMenu().getItem(0).isChecked());
        Camera.Size second = sizes.get(1);
        assertTrue(menu.getMenu().getItem(1).getTitle().toString().contains(second.width + "x" + second.height));
        // Choosing menu item id 1 must store the index, width and height joined by commas under
        // the back-camera key and apply that width to the open camera.
        menu.getMenu().performIdentifierAction(1, 0);
        assertEquals("1," + second.width + "," + second.height, SettingsStore.getString("ref_key_camera_pixel_back", null));
        assertEquals(second.width, camera.camera.getParameters().getPictureSize().width);
    }

    @Test
    public void theCameraAskedForAfterItsRationaleOpensOnceGranted() {
        app = FakeWatch.freshApp();
        // Storage is granted but the camera is not, and the package manager is set to ask for a
        // rationale before the camera permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        emptyPhotoLibrary();
        ActivityController<CameraActivity4> controller = Robolectric.buildActivity(CameraActivity4.class).setup();
        // The screen must stay open and request the camera permission alone.
        assertFalse(controller.get().isFinishing());
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);

        // The permission is granted in the shadow first, then the result is delivered by hand with
        // request code 2 and a granted result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller.get().onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // After idling, the screen must still be open and its shutter button must exist, showing
        // that the camera path ran once the permission was granted.
        FakeWatch.idle(0);
        assertFalse(controller.get().isFinishing());
        assertNotNull(controller.get().takePictureButton);
    }
}
