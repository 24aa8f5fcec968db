/*
 * Stand-in for CameraX's ImageInfo (CameraX is not served): what ImageConverter reads of a frame.
 */
package androidx.camera.core;

public interface ImageInfo {
    /**
     * CameraX's ImageInfo also has getTimestamp.
     */
    int getRotationDegrees();
}
