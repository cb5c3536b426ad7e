/*
 * Lays out and draws a gauge in Robolectric at 200 by 200 pixels, then checks the geometry it
 * computed along the way.
 */
package app.gauge;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaugeViewTest {

    @Test
    public void gaugeGivenColoursAndLaidOutCentresItsArcAndDraws() {
        GaugeView gauge = new GaugeView(RuntimeEnvironment.getApplication());
        gauge.setGradientColors(new int[]{Color.GREEN, Color.RED});
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        gauge.measure(spec, spec);
        gauge.layout(0, 0, 200, 200);
        gauge.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // With an exact 200-pixel square, the centre sits at x = 200 / 2 = 100, and the arc's
        // bounds reach the full width, 200.
        assertEquals(100, gauge.center.x);
        assertEquals(200f, gauge.arcBounds.right, 0f);
    }
}
