package app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a photo file as a small thumbnail, decoding it at a power-of-two reduction so the full
 * picture is never held in memory.
 */
public class BitmapLoader {
    /**
     * The longest side of the thumbnail is reduced until the next halving would take it below
     * this many pixels.
     */
    public static final int THUMBNAIL_SIZE = 128;

    public static Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longestSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longestSide / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
