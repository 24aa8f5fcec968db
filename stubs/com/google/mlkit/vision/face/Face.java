/*
 * Stand-in for ML Kit's Face (not served here): the members FaceVerifier reads. The stand-in detector
 * finds no faces, so nothing here makes one.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.List;

public class Face {

    private final Rect boundingBox;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;
    private final Float smilingProbability;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final List<FaceContour> contours;

    public Face(Rect boundingBox, float headEulerAngleY, float headEulerAngleZ, Float smilingProbability,
                Float leftEyeOpenProbability, Float rightEyeOpenProbability, List<FaceContour> contours) {
        this.boundingBox = boundingBox;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.contours = contours;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }

    public Float getSmilingProbability() {
        return smilingProbability;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    /**
     * Always null here; ML Kit returns an id when tracking is enabled.
     */
    public Integer getTrackingId() {
        return null;
    }

    public List<FaceContour> getAllContours() {
        return contours;
    }

    public FaceContour getContour(int type) {
        for (FaceContour contour : contours) {
            if (contour.getFaceContourType() == type) return contour;
        }
        return null;
    }

    /**
     * Always null in this stub, unlike ML Kit, which returns the landmark when landmark mode finds
     * it.
     */
    public FaceLandmark getLandmark(int type) {
        return null;
    }
}
