/*
 * Stand-in for CameraX's ImageProxy (CameraX is not served, and a camera is a device): the members of a
 * camera analysis frame that ImageConverter reads.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy {
    /**
     * CameraX's ImageProxy also has close and getFormat.
     */
    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }
}
