/*
 * Draws a bitmap inside an oval that fills the drawable's bounds. A clamped BitmapShader on an
 * anti-aliased paint supplies the pixels, onBoundsChange keeps the oval rectangle in step with the
 * bounds, and draw fills that oval. The shader has no matrix, so the bitmap is neither scaled nor
 * moved to the bounds; it stays at its own pixel size, anchored at the canvas origin.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleBitmapDrawable extends Drawable{
    public final RectF ovalBounds;
    public final int bitmapHeight;
    public final int bitmapWidth;
    public final Bitmap bitmap;
    public final Paint paint;

    public CircleBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.ovalBounds = new RectF();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        // CLAMP repeats the edge pixels wherever the oval reaches past the bitmap, for example
        // when the bounds are larger than the bitmap.
        this.paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Intrinsic size is the bitmap's pixel size, so a layout that honours intrinsic size gives
        // an oval exactly the size of the bitmap.
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
    }

    public void draw(Canvas canvas) {
        // Until bounds are set, the oval rectangle is empty and nothing is drawn.
        canvas.drawOval(this.ovalBounds, this.paint);
    }

    public int getIntrinsicHeight() {
        return this.bitmapHeight;
    }

    public int getIntrinsicWidth() {
        return this.bitmapWidth;
    }

    public int getOpacity() {
        // Translucent, since the corners outside the oval stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.ovalBounds.set(bounds);
    }

    public void setAlpha(int alpha) {
        // Skips the redraw when the alpha has not changed.
        if (this.paint.getAlpha() != alpha) {
            this.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    public void setColorFilter(ColorFilter cf) {
        // Unlike the other setters, this one does not call invalidateSelf, so the new filter shows
        // only at the next redraw.
        this.paint.setColorFilter(cf);
    }

    public void setDither(boolean dither) {
        this.paint.setDither(dither);
        invalidateSelf();
    }

    public void setFilterBitmap(boolean filter) {
        this.paint.setFilterBitmap(filter);
        invalidateSelf();
    }
}
