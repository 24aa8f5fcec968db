/*
 * Checks two AiUtil loaders under Robolectric: decoding a picture from a file Uri, and asking for
 * an asset that does not exist.
 */
package com.AI.FaceVerify.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AiUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void compressPathDecodesAFileUri() throws Exception {
        // PNG is lossless, so the green must come back exactly; the 6-pixel width and the far
        // corner (5, 3) show that the full picture survives decoding.
        Bitmap picture = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap decoded = AiUtil.compressPath(context, Uri.fromFile(file));
        assertEquals(6, decoded.getWidth());
        assertEquals(Color.GREEN, decoded.getPixel(5, 3));
    }

    @Test
    public void loadAssetBitmapGivesNullForAMissingAsset() {
        // A missing asset yields null rather than an exception.
        assertNull(AiUtil.loadAssetBitmap(context, "missing.png"));
    }
}
