/*
 * Checks QuadWarpTransform with one quad that maps the left half of a striped image onto the whole
 * of it, sampling points that must land well inside each stretched stripe.
 */
package com.ixneren.common.android.imagecache;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.ixneren.common.geometry.Point2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuadWarpTransformTest {
    /** Three upright stripes: red, green, blue, the last one twice as wide. */
    private static Bitmap stripes() {
        Bitmap in = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                in.setPixel(x, y, x < 16 ? Color.RED : x < 32 ? Color.GREEN : Color.BLUE);
            }
        }
        return in;
    }

    /**
     * Maps the source rectangle 0..sourceRight by 0..32 onto 0..targetRight by 0..32, with corners
     * given in the same order.
     */
    private static QuadWarpTransform quad(float sourceRight, float targetRight) {
        QuadWarpTransform warp = new QuadWarpTransform();
        warp.addQuad(new Point2(0, 0), new Point2(sourceRight, 0), new Point2(sourceRight, 32), new Point2(0, 32),
                new Point2(0, 0), new Point2(targetRight, 0), new Point2(targetRight, 32), new Point2(0, 32));
        return warp;
    }

    @Test
    public void stretchesTheLeftHalfOverTheWholeImage() {
        // With 32 mapped to 64 each output x reads source x/2: 10 and 28 fall on 5 and 14 (red),
        // 36 and 60 on 18 and 30 (green), so blue never shows; the output comes back as RGB_565.
        Bitmap out = quad(32, 64).transform(stripes(), null);
        assertEquals(Bitmap.Config.RGB_565, out.getConfig());
        assertEquals(Color.RED, out.getPixel(10, 16));
        assertEquals(Color.RED, out.getPixel(28, 3));
        assertEquals(Color.GREEN, out.getPixel(36, 16));
        assertEquals(Color.GREEN, out.getPixel(60, 28));
    }
}
