/*
 * Stand-in camera frame (CameraX is not served, and a camera is a device): holds a given Bitmap as
 * YUV_420_888 planes (BT.601, chroma taken from each 2x2 block's top-left pixel) with a rotation, as a
 * camera's analysis frame does, so that the example and the tests feed frames as a camera would.
 */
package androidx.camera.core;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapImageProxy implements ImageProxy {

    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final PlaneProxy[] planes;

    public BitmapImageProxy(Bitmap bitmap, int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int chromaWidth = (width + 1) / 2;
        byte[] luma = new byte[width * height];
        byte[] u = new byte[chromaWidth * ((height + 1) / 2)];
        byte[] v = new byte[u.length];
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = (pixels[y * width + x] >> 16) & 0xff;
                int g = (pixels[y * width + x] >> 8) & 0xff;
                int b = pixels[y * width + x] & 0xff;
                luma[y * width + x] = (byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    u[y / 2 * chromaWidth + x / 2] = (byte) Math.min(255, Math.round(128 - 0.169f * r - 0.331f * g + 0.5f * b));
                    v[y / 2 * chromaWidth + x / 2] = (byte) Math.min(255, Math.round(128 + 0.5f * r - 0.419f * g - 0.081f * b));
                }
            }
        }
        planes = new PlaneProxy[]{plane(luma, width), plane(u, chromaWidth), plane(v, chromaWidth)};
    }

    private static PlaneProxy plane(byte[] data, int rowStride) {
        return new PlaneProxy() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                // Always 1 here, so the planes are packed. Real camera chroma planes may have a
                // pixel stride of 2.
                return 1;
            }

            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(data);
            }
        };
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public PlaneProxy[] getPlanes() {
        return planes;
    }

    public ImageInfo getImageInfo() {
        return () -> rotationDegrees;
    }
}
