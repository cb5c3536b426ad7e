/*
 * Capture callback for the camera screen. It writes the JPEG bytes to a new file, asks the media
 * scanner to index it, and shows it as the activity's gallery thumbnail. Then it restarts the
 * preview and puts back the shutter button image.
 */
package app.ui;

import android.hardware.Camera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.AppUtils;
import tw.com.pridador.imovementwatch.CameraActivity4;
import tw.com.pridador.imovementwatch.R;

public class PictureSaver implements Camera.PictureCallback {
    public final CameraActivity4 activity;

    public PictureSaver(CameraActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // AppUtils.createFile supplies the destination from a "P" prefix and a ".jpg" suffix.
            File output = AppUtils.createFile("P", ".jpg");
            // try-with-resources closes the stream even when write throws. The error then reaches
            // the IOException catch, and scanning and the thumbnail are skipped.
            try (FileOutputStream outStream = new FileOutputStream(output)) {
                outStream.write(data);
            }

            // Scanning happens after the stream is closed, so the indexed file holds all the
            // bytes.
            AppUtils.scanFile(activity.getApplicationContext(), output);
            String path = output.getAbsolutePath();
            activity.setGalleryThumbnail(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("IOException");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The camera stops its preview after a capture, so it is restarted here, also when the
        // picture could not be saved.
        try {
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // reset the shutter button
        activity.takePictureButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.shutter_selector));
    }
}
