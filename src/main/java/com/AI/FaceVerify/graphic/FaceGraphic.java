/*
 * Draws a green four-pixel outline around one ML Kit face's bounding box on a GraphicOverlay.
 * updateFace swaps in the face and asks the overlay to redraw, and the overlay's onDraw later
 * calls draw.
 */
package com.AI.FaceVerify.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.mlkit.vision.face.Face;

/**
 * Draws the bounding box of the face last given to updateFace.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {

    private final Paint paint = new Paint();
    private Face face;

    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public void updateFace(Face face) {
        this.face = face;
        // postInvalidate works from any thread; without it the new box would show only on the next
        // unrelated redraw.
        overlay.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Before the first updateFace, or after one given null, nothing is drawn.
        if (face != null) {
            canvas.drawRect(face.getBoundingBox(), paint);
        }
    }
}
