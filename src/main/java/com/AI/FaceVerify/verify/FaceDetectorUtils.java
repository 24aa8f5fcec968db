/*
 * Forwards camera frames to a FaceVerifier built from the FaceProcessBuilder settings.
 * setDetectorParams must run first; until then, goVerify logs and drops frames.
 */
package com.AI.FaceVerify.verify;

import android.util.Log;

import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

public class FaceDetectorUtils {

    private FaceVerifier faceVerifier;


    @ExperimentalGetImage
    public void goVerify(ImageProxy imageProxy) {
        if (faceVerifier == null) {
            Log.e("AI","没有初始化，init failed ");
            return;
        }
        faceVerifier.processImage(imageProxy);
    }

    public void setDetectorParams(FaceProcessBuilder faceProcessBuilder) {
        faceVerifier = new FaceVerifier(faceProcessBuilder);
    }

    /**
     * Restarts the current verifier; it needs setDetectorParams to have been called.
     */
    public void retryVerify() {
        faceVerifier.start();
    }
}
