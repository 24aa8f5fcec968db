/*
 * Finds face boxes in a bitmap with three TensorFlow Lite networks run in sequence. The first
 * scans a shrinking image pyramid and proposes candidate squares; the second and third re-score
 * crops of the survivors at 24 and 48 pixels, and each drops boxes at or below its threshold.
 * Between stages, settle merges overlapping boxes, moves their sides by the regression offsets,
 * squares them and clips them to the image, changing the DetectResult objects in place. Boxes stay
 * in the original bitmap's pixels throughout.
 */
package detect;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.AI.FaceVerify.utils.AiUtil;

import org.tensorflow.lite.Interpreter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Three-stage cascaded face detector: a proposal network over an image pyramid, then two networks that
 * refine the surviving boxes on 24x24 and 48x48 crops. Each network takes [batch][width][height][3]
 * pixels in [-1, 1]; its output 0 holds [..][2] face probabilities, its output 1 [..][4] box regressions.
 */
public class FaceDetector {

    private static final int WINDOW = 12;
    private static final float PYRAMID_FACTOR = 0.709f;
    private static final float[] THRESHOLDS = {0.6f, 0.7f, 0.7f};

    private final Interpreter pNet;
    private final Interpreter rNet;
    private final Interpreter oNet;

    public FaceDetector(AssetManager assets) throws IOException {
        pNet = new Interpreter(AiUtil.mapAssetFile(assets, "pnet.tflite"));
        rNet = new Interpreter(AiUtil.mapAssetFile(assets, "rnet.tflite"));
        oNet = new Interpreter(AiUtil.mapAssetFile(assets, "onet.tflite"));
    }

    /**
     * Faces of at least minFaceSize pixels (and of the 12-pixel window), best first.
     */
    public Vector<DetectResult> detect(Bitmap bitmap, int minFaceSize) {
        Vector<DetectResult> boxes = new Vector<>();
        // A face of minFaceSize pixels fills the 12-pixel window at the first level: minFaceSize
        // 40 gives scale 0.3, and any minFaceSize below 12 counts as 12, so the image is never
        // enlarged.
        float scale = 1f * WINDOW / Math.max(minFaceSize, WINDOW);
        // Each level shrinks by 0.709 until the shorter side falls under 12 pixels: a 120-pixel
        // short side at scale 0.3 gives levels of 36, 25.5, 18.1 and 12.8 pixels, and 9.1 stops
        // the loop.
        while (Math.min(bitmap.getWidth(), bitmap.getHeight()) * scale >= WINDOW) {
            // Suppression at 0.5 runs within each level first, so boxes from different scales only
            // compete in settle, at 0.7.
            boxes.addAll(nms(propose(AiUtil.scaleBitmap(bitmap, scale), scale), 0.5f));
            scale *= PYRAMID_FACTOR;
        }
        // The proposals' own offsets are applied here; refine then gives each box the next
        // network's score and offset, and the following settle applies those.
        boxes = settle(bitmap, boxes);
        boxes = settle(bitmap, refine(bitmap, boxes, rNet, 24, THRESHOLDS[1]));
        return settle(bitmap, refine(bitmap, boxes, oNet, 48, THRESHOLDS[2]));
    }

    private Vector<DetectResult> propose(Bitmap scaled, float scale) {
        // The grid follows from the scaled size: a 160-pixel side gives ceil(158 / 2) - 4 = 75
        // cells, each standing for a 12-pixel window placed 2 pixels after the previous one.
        int outWidth = (int) Math.ceil((scaled.getWidth() - 2) / 2.0) - 4;
        int outHeight = (int) Math.ceil((scaled.getHeight() - 2) / 2.0) - 4;
        float[][][][] prob = new float[1][outWidth][outHeight][2];
        float[][][][] reg = new float[1][outWidth][outHeight][4];
        // The pixel array is transposed to [width][height][3], the order the networks take.
        run(pNet, new float[][][][]{AiUtil.transposeFirstTwoDims(AiUtil.toNormalizedRgb(scaled))}, prob, reg);
        Vector<DetectResult> boxes = new Vector<>();
        // Each cell maps back to a square of 12 / scale original pixels, such as 40 at scale 0.3,
        // whose corner lies at 2 * x / scale and 2 * y / scale.
        int side = Math.round(WINDOW / scale);
        for (int x = 0; x < outWidth; x++) {
            for (int y = 0; y < outHeight; y++) {
                // Channel 1 is the face probability; only cells above 0.6 become candidates.
                if (prob[0][x][y][1] > THRESHOLDS[0]) {
                    int left = Math.round(2 * x / scale);
                    int top = Math.round(2 * y / scale);
                    boxes.add(new DetectResult(new int[]{left, top, left + side, top + side}, prob[0][x][y][1], reg[0][x][y]));
                }
            }
        }
        return boxes;
    }

    private Vector<DetectResult> refine(Bitmap bitmap, Vector<DetectResult> boxes, Interpreter net, int size, float threshold) {
        Vector<DetectResult> kept = new Vector<>();
        // With no boxes it returns at once, without running the network.
        if (boxes.isEmpty()) return kept;
        float[][][][] crops = new float[boxes.size()][][][];
        for (int i = 0; i < crops.length; i++) {
            // Crop i stands for box i, so results below are matched back to boxes by index.
            crops[i] = AiUtil.cropFaceToTensor(bitmap, boxes.get(i), size);
        }
        float[][] prob = new float[crops.length][2];
        float[][] reg = new float[crops.length][4];
        run(net, AiUtil.transposeInnerDims(crops), prob, reg);
        for (int i = 0; i < crops.length; i++) {
            if (prob[i][1] > threshold) {
                // The box array is shared, not copied, so the next settle moves the very
                // coordinates the previous stage produced.
                kept.add(new DetectResult(boxes.get(i).box, prob[i][1], reg[i]));
            }
        }
        return kept;
    }

    /**
     * Output 0 receives the probabilities and output 1 the regressions; the given arrays are
     * filled in place.
     */
    private static void run(Interpreter net, Object input, Object prob, Object reg) {
        Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, prob);
        outputs.put(1, reg);
        net.runForMultipleInputsOutputs(new Object[]{input}, outputs);
    }

    /** Merges overlapping boxes, applies their regression, and squares and clips them to the bitmap. */
    private static Vector<DetectResult> settle(Bitmap bitmap, Vector<DetectResult> boxes) {
        Vector<DetectResult> settled = new Vector<>();
        for (DetectResult result : nms(boxes, 0.7f)) {
            // Order matters: the regression scales by the box's current size, adjust squares the
            // moved box, and clip comes last, so a box cut at an image edge may not be square.
            result.calibrate();
            result.adjust();
            result.clip(bitmap.getWidth(), bitmap.getHeight());
            // Boxes clipped down to zero or negative width or height are dropped.
            if (result.getWidth() > 0 && result.getHeight() > 0) settled.add(result);
        }
        return settled;
    }

    /** Keeps the best boxes, dropping each that overlaps a kept one by more than maxOverlap. */
    private static Vector<DetectResult> nms(Vector<DetectResult> boxes, float maxOverlap) {
        // Sorts the given vector itself, best score first, so each kept box is the highest-scoring
        // of its cluster.
        boxes.sort((a, b) -> Float.compare(b.score, a.score));
        Vector<DetectResult> kept = new Vector<>();
        for (DetectResult box : boxes) {
            boolean overlaps = false;
            for (DetectResult other : kept) {
                // Every kept box is checked. With maxOverlap 0.5, boxes [0,0,10,10] and
                // [5,0,15,10] share 50 of 150 pixels, IoU 0.33, so both stay.
                overlaps |= overlap(box, other) > maxOverlap;
            }
            if (!overlaps) kept.add(box);
        }
        return kept;
    }

    /** Intersection over union. */
    private static float overlap(DetectResult a, DetectResult b) {
        int width = Math.min(a.box[2], b.box[2]) - Math.max(a.box[0], b.box[0]);
        int height = Math.min(a.box[3], b.box[3]) - Math.max(a.box[1], b.box[1]);
        // Boxes that only touch or lie apart give 0.
        if (width <= 0 || height <= 0) return 0;
        float intersection = 1f * width * height;
        return intersection / (a.getWidth() * a.getHeight() + b.getWidth() * b.getHeight() - intersection);
    }
}
