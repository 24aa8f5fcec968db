package com.AI.FaceVerify.verify;

import android.util.Log;

import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

public class FaceDetectorUtils {

    private FaceVerifier faceDetectorProcess;


    @ExperimentalGetImage
    public void goVerify(ImageProxy imageProxy) {
        if (faceDetectorProcess == null) {
            Log.e("AI","没有初始化，init failed ");
            return;
        }
        faceDetectorProcess.processImage(imageProxy);
    }

    public void setDetectorParams(FaceProcessBuilder facedetectBuilder) {
        // Each call replaces the verifier, discarding any state of the previous one.
        faceDetectorProcess = new FaceVerifier(facedetectBuilder);
    }

    public void retryVerify() {
        // Throws NullPointerException if called before setDetectorParams.
        faceDetectorProcess.start();
    }
}
