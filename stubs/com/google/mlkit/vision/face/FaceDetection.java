/*
 * Stand-in for ML Kit's face detection (not served here): see FaceDetector.
 */
package com.google.mlkit.vision.face;

public class FaceDetection {

    /**
     * The options are ignored, unlike ML Kit.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
