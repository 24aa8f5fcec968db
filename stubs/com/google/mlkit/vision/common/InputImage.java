/*
 * Stand-in for ML Kit's InputImage: face-detection is not served, and the served vision-common can't start
 * here ("MlKitContext has not been initialized"). The stand-in face detector reads no
 * picture, so it keeps none.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // Bitmap and rotation are dropped here. ML Kit's InputImage keeps them.
        return new InputImage();
    }
}
