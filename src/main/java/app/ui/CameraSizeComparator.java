/*
 * Orders camera sizes by pixel area, largest first. For example, 1920×1080 against 1280×720
 * returns a negative value, so 1920×1080 sorts ahead.
 */
package app.ui;

import android.hardware.Camera;

import java.util.Comparator;

import tw.com.pridador.imovementwatch.CameraActivity4;

public class CameraSizeComparator implements Comparator {
    public CameraSizeComparator(CameraActivity4 activity) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        Camera.Size s1 = (Camera.Size) lhs;
        Camera.Size s2 = (Camera.Size) rhs;
        return s2.width * s2.height - s1.width * s1.height;
    }
}
