/*
 * Round-trips bitmaps through a YUV frame and ImageConverter.toBitmap to check colour and
 * rotation.
 */
package convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.camera.core.BitmapImageProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageConverterTest {

    @Test
    public void colourSurvivesTheYuvFrame() {
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 100, 50));
        int pixel = ImageConverter.toBitmap(new BitmapImageProxy(frame, 0)).getPixel(1, 1);
        // A tolerance of 3 per channel allows for rounding in the conversion each way.
        assertTrue(Math.abs(Color.red(pixel) - 200) <= 3);
        assertTrue(Math.abs(Color.green(pixel) - 100) <= 3);
        assertTrue(Math.abs(Color.blue(pixel) - 50) <= 3);
    }

    @Test
    public void rotationTurnsTheFrameUpright() {
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // Red fills the left 2x2 square of the 4x2 frame, blue the right half.
        frame.setPixels(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 0, 2, 0, 0, 2, 2);
        // A 90-degree clockwise turn makes the frame 2x4, with the red left half on top and the
        // blue right half at the bottom.
        Bitmap upright = ImageConverter.toBitmap(new BitmapImageProxy(frame, 90));
        assertEquals(2, upright.getWidth());
        assertEquals(4, upright.getHeight());
        assertTrue(Color.red(upright.getPixel(0, 0)) > 200);
        assertTrue(Color.blue(upright.getPixel(0, 3)) > 200);
    }
}
