package detect;

import android.graphics.Rect;

/**
 * One face box found by FaceDetector, in the pixels of the image it was found in.
 */
public class DetectResult {

    /** left, top, right, bottom */
    public int[] box;
    /**
     * The face probability from the stage that produced this result.
     */
    public float score;
    /** The stage's box regression: how far each side moves, in parts of the box's width or height. */
    public float[] offset;

    public DetectResult(int[] box, float score, float[] offset) {
        // box and offset are kept by reference. calibrate, adjust and clip change the caller's
        // array, and refine shares it on purpose.
        this.box = box;
        this.score = score;
        this.offset = offset;
    }

    public int getWidth() {
        return box[2] - box[0];
    }

    public int getHeight() {
        return box[3] - box[1];
    }

    public Rect getRect() {
        return new Rect(box[0], box[1], box[2], box[3]);
    }

    /** Moves each side by its regression offset. */
    public void calibrate() {
        int width = getWidth();
        int height = getHeight();
        // For example, an offset of 0.1 on a 50-wide box moves the left side 5 pixels right.
        box[0] += Math.round(offset[0] * width);
        box[1] += Math.round(offset[1] * height);
        box[2] += Math.round(offset[2] * width);
        box[3] += Math.round(offset[3] * height);
    }

    /** Makes the box a square about its centre, as long as its longer side. */
    public void adjust() {
        int side = Math.max(getWidth(), getHeight());
        // For example, {20,10,40,50} gives a side of 40 and a left of (60-40)/2 = 10. Division
        // truncates toward zero.
        box[0] = (box[0] + box[2] - side) / 2;
        box[1] = (box[1] + box[3] - side) / 2;
        box[2] = box[0] + side;
        box[3] = box[1] + side;
    }

    /** Keeps the box inside an image of the given size. */
    public void clip(int width, int height) {
        // This can leave a zero or negative width for a box outside the image. settle drops those.
        box[0] = Math.max(0, box[0]);
        box[1] = Math.max(0, box[1]);
        box[2] = Math.min(width, box[2]);
        box[3] = Math.min(height, box[3]);
    }
}
