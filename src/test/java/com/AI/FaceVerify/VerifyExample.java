/*
 * Runs the whole verification on two pictures named by system properties. The template becomes the
 * builder's base bitmap, and the frame is fed repeatedly through goVerify as camera frames, with
 * every callback printed. A missing file or an undecodable picture ends the run with a message
 * instead of a failure.
 */
package com.AI.FaceVerify;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.camera.core.BitmapImageProxy;

import com.AI.FaceVerify.utils.AiUtil;
import com.AI.FaceVerify.verify.FaceDetectorUtils;
import com.AI.FaceVerify.verify.FaceProcessBuilder;
import com.AI.FaceVerify.verify.ProcessCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * An app's part, on pictures named on the command line (see the README):
 * mvn -q test -Dtest=VerifyExample -Dtemplate=face.png -Dframe=camera.png [-DliveCheck=true]
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The empty defaults fail the isFile check below, so a run without properties prints the
        // usage hint.
        String templatePath = System.getProperty("template", "");
        String framePath = System.getProperty("frame", "");
        for (String path : new String[]{templatePath, framePath}) {
            if (!new File(path).isFile()) {
                System.out.println("No such file: '" + path + "' (give -Dtemplate=... and -Dframe=...)");
                return;
            }
        }
        // A null from compressPath is reported below as not a picture.
        Bitmap template = AiUtil.compressPath(context, Uri.fromFile(new File(templatePath)));
        Bitmap frame = AiUtil.compressPath(context, Uri.fromFile(new File(framePath)));
        if (template == null || frame == null) {
            System.out.println("Not a picture: " + (template == null ? templatePath : framePath));
            return;
        }
        // Android log output goes to the console, so logged messages appear next to the printed
        // callbacks.
        ShadowLog.stream = System.out;
        // A one-element array, because the anonymous callback can change a local only through an
        // effectively final reference.
        boolean[] completed = {false};
        FaceDetectorUtils faceDetectorUtils = new FaceDetectorUtils();
        // Boolean.getBoolean is false unless -DliveCheck is given as true.
        faceDetectorUtils.setDetectorParams(new FaceProcessBuilder.Builder(context)
                .setBaseBitmap(template)
                .setLiveCheck(Boolean.getBoolean("liveCheck"))
                .setProcessCallBack(new ProcessCallBack() {
                    @Override
                    public void onFailed(int errorMsg) {
                        System.out.println("onFailed " + errorMsg);
                    }

                    @Override
                    public void onCompleted(boolean isPass) {
                        System.out.println("onCompleted " + isPass);
                        completed[0] = true;
                    }

                    @Override
                    public void onProcessTips(int msg) {
                        System.out.println("onProcessTips " + msg);
                    }
                })
                .create());
        // At most eight frames are fed; the loop stops early once onCompleted has run.
        for (int i = 0; i < 8 && !completed[0]; i++) {
            // Rotation 0 means the frame is already upright; idling the main looper runs work
            // posted to it before the next frame.
            faceDetectorUtils.goVerify(new BitmapImageProxy(frame, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
