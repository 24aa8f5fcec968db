package detect;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.AI.FaceVerify.utils.AiUtil;

public class BitmapCropper {

    /**
     * Crops the box widened by half its width and height on each side, within the bitmap, so that a
     * second detection sees the whole face.
     */
    public static Bitmap crop(Bitmap bitmap, int[] box) {
        // The Rect copies the ints, so widening it leaves the caller's box array unchanged.
        Rect rect = new Rect(box[0], box[1], box[2], box[3]);
        AiUtil.expandRect(bitmap, rect, rect.width(), rect.height());
        return AiUtil.cropBitmap(bitmap, rect);
    }
}
