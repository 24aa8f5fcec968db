/*
 * Converts a YUV_420_888 frame to an ARGB bitmap pixel by pixel, reading each plane through its
 * own row and pixel strides. It then rotates the result by the frame's rotation so that the
 * picture comes out upright.
 */
package convert;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public class ImageConverter {

    /**
     * A YUV_420_888 camera frame as an ARGB_8888 bitmap, turned upright by the frame's rotation.
     */
    public static Bitmap toBitmap(ImageProxy image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = yBuffer.get(y * yRowStride + x * yPixelStride) & 0xff;
                // Chroma is subsampled 2x2, so four neighbouring pixels share one U/V sample:
                // pixel (5, 3) reads chroma sample (2, 1). The V plane is read with plane 1's
                // strides.
                int uvIndex = y / 2 * uvRowStride + x / 2 * uvPixelStride;
                int u = (uBuffer.get(uvIndex) & 0xff) - 128;
                int v = (vBuffer.get(uvIndex) & 0xff) - 128;
                // BT.601 full-range conversion with U and V centred on 128; clamp rounds each
                // channel and limits it to 0..255, so an overshoot can't spill into the
                // neighbouring byte of the packed int.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        int rotation = image.getImageInfo().getRotationDegrees();
        // A rotation of 0 skips the extra bitmap copy.
        if (rotation == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // At 90 or 270 degrees the returned bitmap has width and height swapped; filtering is on.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
