/*
 * Drives FaceDetectorUtils end to end under Robolectric, with drawn pictures as camera frames. A
 * light cartoon face is the template; frames are either that picture or a dark, unlike face. Each
 * frame goes through goVerify and the main looper is then idled, while the callback records
 * verdicts in completed and tips in tips. Tests cover a pass, a failure and how many frames it
 * waits for, liveness being turned off, retry choosing two different actions, a late detection
 * after both actions, a faceless frame, and use before setup.
 */
package com.AI.FaceVerify.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;

import androidx.camera.core.BitmapImageProxy;

import com.google.mlkit.vision.face.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {

    /**
     * The callback fills these in call order; JUnit makes a new instance for each test, so both
     * start empty.
     */
    private final List<Boolean> completed = new ArrayList<>();
    private final List<Integer> tips = new ArrayList<>();
    private final FaceDetectorUtils faceDetectorUtils = new FaceDetectorUtils();

    /** A light face with a mouth on grey, or a dark one on white: the pictures of example/. */
    private static Bitmap picture(boolean light) {
        // 160x120 pictures with a face oval near the centre: the light face is 60x90 pixels, the
        // dark one 80x100.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        if (light) {
            canvas.drawColor(Color.rgb(230, 230, 230));
            paint.setColor(Color.rgb(240, 200, 170));
            canvas.drawOval(50, 15, 110, 105, paint);
            paint.setColor(Color.rgb(200, 60, 60));
            canvas.drawRect(68, 80, 92, 86, paint);
            paint.setColor(Color.rgb(60, 40, 30));
            canvas.drawCircle(68, 50, 5, paint);
            canvas.drawCircle(92, 50, 5, paint);
        } else {
            canvas.drawColor(Color.WHITE);
            paint.setColor(Color.rgb(40, 40, 40));
            canvas.drawOval(40, 10, 120, 110, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(65, 50, 8, paint);
            canvas.drawCircle(95, 50, 8, paint);
        }
        return bitmap;
    }

    /**
     * setDetectorParams must come before goVerify, as the last test shows.
     */
    private void start(boolean liveCheck) {
        faceDetectorUtils.setDetectorParams(builder(liveCheck));
    }

    private FaceProcessBuilder builder(boolean liveCheck) {
        return new FaceProcessBuilder.Builder(RuntimeEnvironment.getApplication())
                .setBaseBitmap(picture(true))
                .setLiveCheck(liveCheck)
                .setProcessCallBack(new ProcessCallBack() {
                    @Override
                    public void onFailed(int errorMsg) {
                    }

                    @Override
                    public void onCompleted(boolean isPass) {
                        completed.add(isPass);
                    }

                    @Override
                    public void onProcessTips(int msg) {
                        tips.add(msg);
                    }
                })
                .create();
    }

    /**
     * After each frame the main looper is idled, so work posted to it runs before the next frame.
     */
    private void feed(Bitmap frame, int count) {
        for (int i = 0; i < count; i++) {
            faceDetectorUtils.goVerify(new BitmapImageProxy(frame, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void templatePictureAsFramesPasses() {
        start(false);
        // Two frames of the template itself are enough, and exactly one passing verdict is
        // reported.
        feed(picture(true), 2);
        assertEquals(List.of(true), completed);
    }

    @Test
    public void unalikePictureFailsOnceSevenResultsAreHeld() {
        start(false);
        // Six unlike frames give no verdict; the seventh completes with false.
        feed(picture(false), 6);
        assertTrue(completed.isEmpty());
        feed(picture(false), 1);
        assertEquals(List.of(false), completed);
    }

    @Test
    public void unlistedPackageTurnsLivenessOffAndStillCompares() {
        start(true);
        // Starting with liveness on shows a toast carrying a contact address.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("contact@mail.example"));
        // Advancing the main looper by 11 seconds runs its delayed work, after which liveness is
        // off.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        feed(picture(true), 2);
        // No action tips arrive, yet the comparison still completes with true.
        assertTrue(tips.isEmpty());
        assertEquals(List.of(true), completed);
    }

    @Test
    public void retryStartsAgainWithTwoDifferentActions() {
        start(true);
        // Twenty retries give a repeated or out-of-range action many chances to show.
        for (int i = 0; i < 20; i++) {
            ShadowLog.clear();
            faceDetectorUtils.retryVerify();
            // Action choices are logged under tag AI as twelve dashes followed by the action
            // number, so substring(12) yields that number.
            List<ShadowLog.LogItem> actions = new ArrayList<>(ShadowLog.getLogsForTag("AI"));
            actions.removeIf(item -> !item.msg.startsWith("------------"));
            assertEquals(2, actions.size());
            int first = Integer.parseInt(actions.get(0).msg.substring(12));
            int second = Integer.parseInt(actions.get(1).msg.substring(12));
            assertNotEquals(first, second);
            assertTrue(first >= 0 && first <= 4 && second >= 0 && second <= 4);
        }
    }

    @Test
    public void detectionAnsweredAfterBothActionsPassedIsIgnored() {
        FaceVerifier verifier = new FaceVerifier(builder(true));
        // stepIndex 2 marks both actions as done, set directly instead of through detection.
        verifier.stepIndex = 2;
        // A face answered at this point must produce no tip.
        verifier.checkActions(List.of(new Face(new Rect(0, 0, 40, 40), 0f, 0f, 0.9f, 0.9f, 0.9f, new ArrayList<>())));
        assertTrue(tips.isEmpty());
    }

    @Test
    public void frameWithoutFaceReachesNoCallback() {
        start(false);
        // An all-zero, fully transparent bitmap holds no face; eight frames, more than the seven
        // that end a failing run, still give no callback.
        feed(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888), 8);
        assertTrue(completed.isEmpty() && tips.isEmpty());
    }

    @Test
    public void goVerifyBeforeSetDetectorParamsLogsAndReturns() {
        faceDetectorUtils.goVerify(new BitmapImageProxy(picture(true), 0));
        // The first log entry under tag AI is an error, and goVerify returns without throwing.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("AI").get(0).type);
    }
}
