/*
 * Applies the picture size picked from a popup menu to the activity's camera and stores it
 * separately for each camera. The menu item id is used as the index into sizes, so each item's id
 * must be its list position.
 */
package app.ui;

import android.hardware.Camera;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.data.SettingsStore;

import java.util.List;

import tw.com.pridador.imovementwatch.CameraActivity4;

public class PictureSizeSelectListener implements PopupMenu.OnMenuItemClickListener {
    public final CameraActivity4 activity;
    public final List          sizes;
    public final Camera.Parameters parameters;

    public PictureSizeSelectListener(CameraActivity4 activity, List sizes, Camera.Parameters parameters) {
        this.activity   = activity;
        this.sizes      = sizes;
        this.parameters = parameters;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int index       = item.getItemId();
        Camera.Size s   = (Camera.Size) sizes.get(index);
        // Stored as "index,width,height", for example "2,1280,720", under the front or back key
        // depending on which camera is current.
        String value    = index + "," + s.width + "," + s.height;

        if (activity.currentCameraId == activity.frontCameraId) {
            SettingsStore.putString2("ref_key_camera_pixel_front", value);
        } else {
            SettingsStore.putString2("ref_key_camera_pixel_back", value);
        }

        parameters.setPictureSize(s.width, s.height);
        activity.camera.setParameters(parameters);
        return false;
    }
}
