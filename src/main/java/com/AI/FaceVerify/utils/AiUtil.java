/*
 * Static helpers that prepare images and model files for face verification: they load bitmaps from
 * content URIs or assets, grow, square and crop rectangles, scale bitmaps, and turn pixels into
 * normalized float tensors or gray pixels. They also memory-map asset model files and scale
 * feature rows to unit length. No state is shared between calls. expandRect and makeRectSquare
 * change the given Rect in place and clamp it to the bitmap, so a later cropBitmap stays inside
 * the image. cropFaceToTensor chains a scaled crop into toNormalizedRgb.
 */
package com.AI.FaceVerify.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import detect.DetectResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class AiUtil {


    /**
     * Encodes the UTF-8 bytes with NO_WRAP, so the result has no line breaks; if the encoding
     * fails, the method returns an empty string.
     */
    public static String toBase64(String str) {
        String base64;
        try {
            base64 = Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e1) {
            base64 = "";
            e1.printStackTrace();
        }
        return base64;
    }

    /**
     * Decodes the whole image at full size as ARGB_8888, with no subsampling, and closes the
     * stream either way. It returns null if the URI cannot be opened or decoding fails.
     */
    public static Bitmap compressPath(Context context, Uri src) {

        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;


        try (InputStream in = context.getContentResolver().openInputStream(src)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            Log.e("compress", "异常2：" + e.toString());
        }

        return bitmap;
    }

    /**
     * Returns null on an IOException; decodeStream can also yield null for data it cannot decode.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap bitmap = null;
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Each side moves out by half the padding (integer division), clamped to the bitmap. With
     * padding 20 and left 5, left becomes max(0, -5) = 0 and right grows by 10; an odd padding of
     * 21 still moves each side by 10.
     */
    public static void expandRect(final Bitmap bitmap, Rect rect, int padding, int verticalPadding) {
        rect.left = Math.max(0, rect.left - padding / 2);
        rect.right = Math.min(bitmap.getWidth() - 1, rect.right + padding / 2);
        rect.top = Math.max(0, rect.top - verticalPadding / 2);
        rect.bottom = Math.min(bitmap.getHeight() - 1, rect.bottom + verticalPadding / 2);
    }

    /**
     * Widens or narrows the rect horizontally to match its height; the height is never changed.
     * For height 100 and width 60, delta is 20 and the width becomes 100. If width exceeds height,
     * delta is negative and the rect narrows. Clamping at the edges can leave it narrower than
     * square.
     */
    public static void makeRectSquare(final Bitmap bitmap, Rect rect) {
        int rectHeight = rect.bottom - rect.top;
        int rectWidth = rect.right - rect.left;
        int delta = (rectHeight - rectWidth) / 2;
        rect.left = Math.max(0, rect.left - delta);
        rect.right = Math.min(bitmap.getWidth() - 1, rect.right + delta);
    }

    /**
     * Maps only the asset's own byte range inside the package, using its start offset and declared
     * length; openFd needs the asset to be stored uncompressed.
     */
    public static MappedByteBuffer mapAssetFile(AssetManager assets, String modelFileName) throws IOException {
        try (AssetFileDescriptor fileDescriptor = assets.openFd(modelFileName);
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            // The mapping stays valid after the descriptor is closed.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        }
    }


    /**
     * Reads every pixel into one array and maps each 0–255 channel to about [-1, 1): 255 gives
     * (255-127.5)/128 ≈ 0.996 and 0 gives ≈ -0.996. The output is indexed [row][column][R,G,B],
     * and alpha is dropped.
     */
    public static float[][][] toNormalizedRgb(Bitmap bitmap) {
        float IMAGE_MEAN = 127.5f;
        float IMAGE_STD = 128.0f;

        float[][][] imgData = new float[bitmap.getHeight()][bitmap.getWidth()][3];

        int[] intValues = new int[bitmap.getHeight() * bitmap.getWidth()];

        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < bitmap.getHeight(); ++i) {
            for (int j = 0; j < bitmap.getWidth(); ++j) {
                int pixelValue = intValues[i * bitmap.getWidth() + j];
                float R = (((pixelValue >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                float G = (((pixelValue >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                float B = (((pixelValue) & 0xFF) - IMAGE_MEAN) / IMAGE_STD;
                imgData[i][j] = new float[]{R, G, B};
            }
        }
        return imgData;
    }

    /**
     * Scales both axes by the same factor with filtering; for example, 640x480 at 0.5 becomes
     * 320x240.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int widthOrig = bitmap.getWidth();
        int heightOrig = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, widthOrig, heightOrig, matrix, true);
    }


    /**
     * Swaps the first two indices, so a 2x3xC array becomes 3x2xC. The innermost float arrays are
     * shared with the input rather than copied, and the input must be non-empty to read its sizes.
     */
    public static float[][][] transposeFirstTwoDims(float[][][] arr) {
        int width = arr.length;
        int height = arr[0].length;

        float[][][] transposedArr = new float[height][width][arr[0][0].length];

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                transposedArr[j][i] = arr[i][j];
            }
        }

        return transposedArr;
    }

    /**
     * For each entry of the first dimension, swaps the second and third indices (AxBxCxD becomes
     * AxCxBxD); the innermost arrays are shared with the input.
     */
    public static float[][][][] transposeInnerDims(float[][][][] arr) {
        int dim1 = arr.length;
        int dim2 = arr[0].length;
        int dim3 = arr[0][0].length;
        float[][][][] transposedArr = new float[dim1][dim3][dim2][arr[0][0][0].length];

        for (int i = 0; i < dim1; i++) {
            for (int j = 0; j < dim2; j++) {
                for (int k = 0; k < dim3; k++) {
                    transposedArr[i][k][j] = arr[i][j][k];
                }
            }
        }
        return transposedArr;
    }

    /**
     * Crops the box region and resizes it to cropSize on both axes in one createBitmap call. A
     * 200x100 box with cropSize 112 uses scales 0.56 and 1.12. The box must lie inside srcBmp, or
     * createBitmap throws.
     */
    public static float[][][] cropFaceToTensor(Bitmap srcBmp, DetectResult box, int cropSize) {
        Matrix matrix = new Matrix();

        matrix.postScale(1.0f * cropSize / box.getWidth(), 1.0f * cropSize / box.getHeight());

        Rect croppedRect = box.getRect();
        Bitmap cropBitmap = Bitmap.createBitmap(srcBmp, croppedRect.left, croppedRect.top, box.getWidth(), box.getHeight(), matrix, true);
        return AiUtil.toNormalizedRgb(cropBitmap);

    }

    /**
     * Treats right and bottom as exclusive, so width is right-left.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {

        return Bitmap.createBitmap(
                bitmap,
                rect.left,
                rect.top,
                rect.right - rect.left,
                rect.bottom - rect.top
        );
    }

    // 归一化特征向量
    public static void normalizeRows(float[][] arr, double epsilon) {
        // Divides each row by its L2 length: the row [3, 4] has a sum of squares of 25 and
        // magnitude 5, and becomes [0.6, 0.8]. Epsilon sets the smallest divisor, so an all-zero
        // row stays zero.
        for (int i = 0; i < arr.length; i++) {
            float sumOfSquares = 0;
            for (int j = 0; j < arr[i].length; j++) {
                sumOfSquares += Math.pow(arr[i][j], 2);
            }
            // 避免当数组数据为0时
            float magnitude = (float) Math.sqrt(Math.max(sumOfSquares, epsilon));
            for (int j = 0; j < arr[i].length; j++) {
                arr[i][j] = arr[i][j] / magnitude;
            }
        }
    }
    /**
     * Returns packed opaque ARGB gray pixels indexed [y][x], not raw gray levels.
     */
    public static int[][] toGrayscale(Bitmap colorImage) {
        int width = colorImage.getWidth();
        int height = colorImage.getHeight();

        int[] pixels = new int[width * height];
        colorImage.getPixels(pixels, 0, width, 0, 0, width, height);

        int[][] grayImage = new int[height][width];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int red = (pixel >> 16) & 0xff;
                int green = (pixel >> 8) & 0xff;
                int blue = pixel & 0xff;

                // 使用NTSC转换公式计算灰度值
                int gray = (int) (0.3 * red + 0.59 * green + 0.11 * blue);

                // 将灰度值存储到数组中
                int grayPixel = 0xff000000 | (gray << 16) | (gray << 8) | gray;
                // For red 200, green 100 and blue 50, gray is (int) 124.5 = 124, and the same
                // value is written to all three color channels.
                grayImage[y][x] = grayPixel;
            }
        }

        return grayImage;
    }

}
