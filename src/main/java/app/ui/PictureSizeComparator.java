/*
 * Compares Camera.Size objects by width times height in reverse order, for sorting picture sizes;
 * the constructor argument is ignored.
 */
package app.ui;

import android.hardware.Camera;

import java.util.Comparator;

import tw.com.pridador.imovementwatch.CameraActivity4;

public class PictureSizeComparator implements Comparator {
    public PictureSizeComparator(CameraActivity4 c) {

    }

    // largest picture size first
    @Override
    public int compare(Object obj1, Object obj2) {
        Camera.Size s1 = (Camera.Size) obj1;
        Camera.Size s2 = (Camera.Size) obj2;
        // 1920x1080 against 1280x720 returns a negative value, so 1920x1080 sorts first.
        return s2.width * s2.height - s1.width * s1.height;
    }
}
