/*
 * Runs both face bitmaps through the model in the asset mobilefacenet.tflite in one batched call,
 * scales the two embeddings to unit length, and maps their Euclidean distance onto a score. The
 * model is loaded once, when the object is built.
 */
package compare;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.AI.FaceVerify.utils.AiUtil;

import org.tensorflow.lite.Interpreter;

import java.io.IOException;

/**
 * Scores how alike two faces are from the distance of their embeddings: 1 for the same face, down to 0.
 */
public class FaceComparer {

    private static final int INPUT_SIZE = 112;
    private static final int EMBEDDING_SIZE = 192;

    private final Interpreter interpreter;

    public FaceComparer(AssetManager assets) throws IOException {
        interpreter = new Interpreter(AiUtil.mapAssetFile(assets, "mobilefacenet.tflite"));
    }

    public float compare(Bitmap a, Bitmap b) {
        // Both faces go in as a batch of two 112x112 normalized RGB images, so one run yields both
        // embeddings.
        float[][][][] input = {
                AiUtil.toNormalizedRgb(Bitmap.createScaledBitmap(a, INPUT_SIZE, INPUT_SIZE, true)),
                AiUtil.toNormalizedRgb(Bitmap.createScaledBitmap(b, INPUT_SIZE, INPUT_SIZE, true))};
        float[][] embeddings = new float[2][EMBEDDING_SIZE];
        interpreter.run(input, embeddings);
        // Scaling each row to unit length makes the distance depend only on direction.
        AiUtil.normalizeRows(embeddings, 1e-10);
        // Identical embeddings give sum 0 and score 1; orthogonal ones give distance about 1.414
        // and score about 0.29; opposite ones give distance 2 and score 0.
        float sum = 0;
        for (int i = 0; i < EMBEDDING_SIZE; i++) {
            float d = embeddings[0][i] - embeddings[1][i];
            sum += d * d;
        }
        // Unit vectors lie 0 to 2 apart.
        return 1 - (float) Math.sqrt(sum) / 2;
    }
}
