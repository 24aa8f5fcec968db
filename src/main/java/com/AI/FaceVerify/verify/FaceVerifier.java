/*
 * Checks that a live camera face matches a template photo, optionally only after the user passes a
 * random two-step liveness challenge. The constructor reads its settings from the builder, crops
 * the template down to its face and calls start, which picks the actions and, in challenge mode,
 * starts a ten-second timer. Each frame goes processImage → processBitmap, which finds and crops
 * the face in two detection passes. In challenge mode, frames go to ML Kit through detectFaces and
 * checkActions until stepIndex reaches 2; after that, and in plain mode, each frame goes to
 * compareFaces, which reports through the callback.
 */
package com.AI.FaceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageProxy;

import com.AI.FaceVerify.R;
import com.AI.FaceVerify.graphic.FaceGraphic;
import com.AI.FaceVerify.graphic.GraphicOverlay;
import com.AI.FaceVerify.utils.AiUtil;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.face.FaceLandmark;

import convert.ImageConverter;
import compare.FaceComparer;
import detect.BitmapCropper;
import detect.DetectResult;
import detect.FaceDetector;
import liveness.ActionRecord;
import liveness.BoundedQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Vector;

/**
 * 底片与实时人脸比对，可选随机活体动作检测
 */
public class FaceVerifier {

    /**
     * Replaced by cropFace with the cropped face region, and then used as the fixed first input of
     * every comparison.
     */
    public Bitmap templateBitmap;
    public FaceDetector detector;
    public FaceComparer comparer;
    public Context context;
    /**
     * Taken from the builder, but start can switch it off, after which frames are compared with no
     * challenge.
     */
    public boolean challengeMode = false;
    /**
     * Holds two distinct action codes in 0..4, read in order through stepIndex.
     */
    public final int[] actionSequence = new int[2];
    /**
     * Values 0 and 1 select the current action; 2 means both actions have passed, and
     * processBitmap then switches to comparison.
     */
    public int stepIndex = 0;
    /**
     * Created with a bound of 8 in the constructor; compareFaces counts its true entries to decide
     * the outcome.
     */
    public Queue<Boolean> results;
    /**
     * Samples for the current action only; they are cleared when that action passes, so samples
     * never mix between actions.
     */
    public List<ActionRecord> records;
    public FaceProcessBuilder builder;
    public CountDownTimer timer;
    /**
     * Set on timeout; processImage drops frames while it is true, and start resets it.
     */
    public boolean finished = false; // 是否处理结束

    public GraphicOverlay overlay;
    /** One ML Kit client for all challenge frames, made on the first one. */
    public com.google.mlkit.vision.face.FaceDetector faceClient;

    public ProcessCallBack callback;

    /**
     * cropFace needs the detector, so it runs after the models load; start runs last, so the timer
     * begins only after the template is prepared.
     */
    public FaceVerifier(FaceProcessBuilder builder) {
        records = new ArrayList<>();
        results = new BoundedQueue<>(8);
        this.builder = builder;
        overlay = builder.getGraphicOverlay();
        context = builder.getContext();
        challengeMode = builder.isLiveCheck();
        templateBitmap = builder.getBaseBitmap();
        callback = builder.getProcessCallBack();
        try {
            detector = new FaceDetector(context.getAssets());
            comparer = new FaceComparer(context.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }
        cropFace();
        start();
    }

    public void start(){
        finished = false;
        stepIndex = 0;
        // Every call to start draws a new action pair and resets progress.
        generateActions();
        // 应用包名在数组列表种就启用否则关闭此功能
        List<String> list = Arrays.asList(context.getResources().getStringArray(R.array.p_k_g_array_face));
        if (list != null && list.size() > 0){
            String pName = AiUtil.toBase64(context.getPackageName());
            if (!list.contains(pName)){
                this.challengeMode = false;
                Toast.makeText(context, "活体检测请先发邮件申请使用：contact@mail.example", Toast.LENGTH_SHORT).show();
                Log.e("ERROR", "\n\n\n活体检测请先发邮件申请使用：contact@mail.example\n\n\n");
            }
        }
        // The timer runs only in challenge mode; processBitmap cancels it once the comparison
        // stage is reached.
        if (challengeMode){
            startTimer();
        }
    }

    @ExperimentalGetImage public void processImage(ImageProxy image){
        if (finished) return;
        // A null result from conversion is handled by processBitmap's first check.
        Bitmap bitmap = ImageConverter.toBitmap(image);
        processBitmap(bitmap);
    }

    public final void startTimer() {
        // Counts down 10 000 ms in 1 000 ms ticks; onTick does nothing, so only expiry matters.
        timer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 超时，停止检测
                if (callback != null){
                    callback.onProcessTips(VerifyStatus.ALIVE_DETECT_RESULT_ENUM.ACTION_TIME_OUT);
                    // Once set, processImage ignores later frames until start runs again.
                    finished = true;
                }
            }
        };
        timer.start();
    }

    public final void generateActions() {
        Random rand = new Random();
        // Two draws in 0..4; on a tie the second is moved up by one modulo 5, so 4 and 4 become 4
        // and 0. The two actions therefore always differ.
        actionSequence[0] = rand.nextInt(5);
        actionSequence[1] = rand.nextInt(5);
        if (actionSequence[0] == actionSequence[1])
            actionSequence[1] = (actionSequence[1] + 1) % 5;
        for (int i = 0; i < actionSequence.length; i++) {
            Log.e("AI", "------------" + actionSequence[i]);
        }
    }

    public final void detectFaces(Bitmap bitmap) {
        // Rotation 0 is passed because the bitmap is already an upright face crop from
        // processBitmap.
        InputImage image = InputImage.fromBitmap(bitmap, 0);// 产生一个InputImage对象
        // Built lazily, once, with landmarks, classification (smile and eye-open probabilities)
        // and contours, which checkActions reads.
        if (faceClient == null) {
            FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)// 人脸关键点判断
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                    .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)// 人脸轮廓
                    .build();
            faceClient = FaceDetection.getClient(options);
        }
        // 实时检测
        faceClient.process(image).addOnSuccessListener(faces -> {
            checkActions(faces);
        }).addOnFailureListener(e -> {
            e.printStackTrace();
        });
    }

    @Deprecated
    public final void onBitmap(Bitmap bitmap){
    }

    public final void checkActions(List<Face> faces) {
        // A detection still pending when the second action passed is answered with nothing to do.
        if (faces.size() == 0 || stepIndex >= actionSequence.length) return;
        // Only the first detected face is judged.
        final Face face = faces.get(0);
        // overlay
        if (overlay != null){
            overlay.clear();
            FaceGraphic graphic = new FaceGraphic(overlay);
            overlay.add(graphic);
            graphic.updateFace(face);
        }
        // 专门用来查看当前倾头的角度
        Log.e("AI", "AngleY: " + String.format("%.2f", face.getHeadEulerAngleY()));

        // 嘴唇关键点
        FaceContour upperContour = null, lowerContour = null;
        // Takes the middle point of the upper lip's bottom edge and of the lower lip's top edge to
        // measure the mouth gap in pixels.
        List<FaceContour> contours = face.getAllContours();
        for (FaceContour element : contours) {
            if (element.getFaceContourType() == FaceContour.UPPER_LIP_BOTTOM) {
                upperContour = element;
            }
            if (element.getFaceContourType() == FaceContour.LOWER_LIP_TOP) {
                lowerContour = element;
            }
        }
        // Stays -1 when the contours are missing or the gap falls between the thresholds. For
        // example, y 100 and 120 give a gap of 20, so the state is 1 (open); a gap of 5 gives 0
        // (closed); a gap of 12 leaves it at -1.
        float lipState = -1.0f;
        if (upperContour != null && lowerContour != null) {
            float upperY = upperContour.getPoints().get(upperContour.getPoints().size()/2).y;
            float lowerY = lowerContour.getPoints().get(lowerContour.getPoints().size()/2).y;
            float gap = lowerY - upperY;
            if (gap < 10) {// 闭嘴
                lipState = 0.0f;
                Log.w("AI", "Close Mouse？ ---");
            } else if (gap > 15.84) {// 张嘴
                lipState = 1.0f;
                Log.w("AI", "Open Mouse ? ---");
            }
        }
        // 当前需要进行的活体动作
        int action = actionSequence[stepIndex];
        boolean  passed = false;
        // Sent on every frame that reaches this point, so the UI can keep prompting the current
        // action code.
        callback.onProcessTips(action);
        switch (action) {
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE:// 张嘴
                // A record is added every frame, including -1 for an undecided mouth state.
                records.add(new ActionRecord(action, lipState));
                Log.e("AI-null", records.toString());
                passed = LivenessChecker.isMouthOpen(records);
                break;
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SMILE:// 笑
                // Frames without a smile probability add nothing, but the check still runs on the
                // earlier records.
                if (face.getSmilingProbability() != null)
                    records.add(new ActionRecord(action, face.getSmilingProbability()));
                Log.e("AI-null", records.toString());
                passed = LivenessChecker.isSmiling(records);
                break;
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.BLINK:// 闭眼
                // Adds two records per frame, right eye then left; whether to add them depends
                // only on the right-eye probability.
                if (face.getRightEyeOpenProbability() != null) {
                    records.add(new ActionRecord(action, face.getRightEyeOpenProbability()));
                    records.add(new ActionRecord(action, face.getLeftEyeOpenProbability()));
                }
                Log.e("AI-null", records.toString());
                passed = LivenessChecker.isBlink(records);
                break;
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD:// Y 轴转头
                // Only yaw beyond ±6 degrees is recorded, so small movements near centre never
                // count toward a shake.
                if (face.getHeadEulerAngleY() < -6.0 || face.getHeadEulerAngleY() > 6.0)
                    records.add(new ActionRecord(action, face.getHeadEulerAngleY()));
                Log.e("AI-null", records.toString());
                passed = LivenessChecker.isShakeHead(records);
                break;
            case VerifyStatus.ALIVE_DETECT_TYPE_ENUM.NOD_HEAD:// Z 左右倾头
                // The roll window is uneven: it records below -1 or above 2 degrees.
                if (face.getHeadEulerAngleZ() < -1.0 || face.getHeadEulerAngleZ() > 2.0)
                    records.add(new ActionRecord(action, face.getHeadEulerAngleZ()));
                Log.e("AI-null", records.toString());
                passed = LivenessChecker.isNodHead(records);
                break;
            default:
                break;
        }
        // Advancing and clearing together means the next action is judged only on frames that
        // follow this pass.
        if (passed) {
            stepIndex++;
            records.clear();
        }
        Log.w("AI", "\n--------------------------\n");
    }

    public final void cropFace() {
        // The second argument is a fifth of the width, for example 128 for a 640-pixel-wide
        // template.
        Vector<DetectResult> result = detector.detect(templateBitmap, templateBitmap.getWidth() / 5);
        // When no face is found, the template stays uncropped and is still used for comparison.
        if (result.size() == 0) {
            Log.i("AI", "底片数据不含人脸或质量不达标");
            return;
        }
        DetectResult face = result.get(0);
        // 裁剪底片框住人脸
        templateBitmap = BitmapCropper.crop(templateBitmap, face.box);
        // 再次检测人脸
        Vector<DetectResult> result2 = detector.detect(templateBitmap, templateBitmap.getWidth() / 5);
        if (result2.size() == 0) {
            Log.i("AI", "检测处理人脸失效");
            return;
        }
        DetectResult face2 = result2.get(0);
        // 校正人脸框位置
        face2.adjust();
        face2.clip(templateBitmap.getWidth(), templateBitmap.getHeight());
        Rect rect = face2.getRect();
        templateBitmap = AiUtil.cropBitmap(templateBitmap, rect);
    }

    /**
     * Uses the same two-pass detect, crop, adjust and clip as cropFace, so both comparer inputs
     * are prepared alike.
     */
    public final void processBitmap(Bitmap bitmap){
        // 摄像头数据没有推送到该包上
        if (bitmap == null) {
            Log.i("AI", "未检测到摄像头数据");
            return;
        }
        Vector<DetectResult> result = detector.detect(bitmap, bitmap.getWidth() / 5);
        if (result.size() == 0) {
            Log.i("AI", "实时图像数据没有检测到人脸");
            return;
        }
        DetectResult faceResult = result.get(0);
        Bitmap face = BitmapCropper.crop(bitmap, faceResult.box);
        Vector<DetectResult> result2 = detector.detect(face, face.getWidth() / 5);
        if (result2.size() == 0) {
            Log.i("AI", "检测处理人脸失效");
            return;
        }
        DetectResult faceResult2 = result2.get(0);
        faceResult2.adjust();
        faceResult2.clip(face.getWidth(), face.getHeight());
        Rect rect = faceResult2.getRect();
        Bitmap faceTemp = AiUtil.cropBitmap(face, rect);
        // 照片比对处理
        if (challengeMode) {// 是否启用活体检测
            // True only when stepIndex is 2, meaning both actions have passed.
            if (stepIndex > 1) {// 是否完成活体动作检测
                compareFaces(templateBitmap, faceTemp);
                timer.cancel();// 结束倒计时，如果不关闭检测完成后还会调用 onFinish
                // After the challenge, every compared frame sends ACTION_OK again.
                callback.onProcessTips(VerifyStatus.ALIVE_DETECT_RESULT_ENUM.ACTION_OK);
            } else {
                detectFaces(faceTemp);
            }
        } else {
            // With no challenge, every frame that has a face is compared.
            compareFaces(templateBitmap, faceTemp);
        }
    }

    public final void compareFaces(Bitmap a, Bitmap b) {
        long t1 = System.currentTimeMillis();
        float resultValue = comparer.compare(a, b);
        long t2 = System.currentTimeMillis();
        String info = "Face Compare value：" + resultValue;
        // The score must be strictly above the builder's threshold; a score equal to it counts as
        // a miss.
        if (resultValue > builder.threshold) {
            info += "，耗时" + (t2 - t1);
            Log.w("AI", info + "\n");
            results.offer(true);
        } else {
            info += "，耗时" + (t2 - t1);
            Log.e("AI", info + "\n");
            results.offer(false);
        }
        // Two or more true entries in the queue report success. Otherwise, more than six entries
        // report failure. For example, seven frames with one match give onCompleted(false), while
        // any two matches give true. The callback can fire again on later frames.
        int ok = 0;
        for (boolean item : results){
            Log.e("AI", "------" + item);
            if (item){
                ok++;
            }
        }
        if (ok > 1){
            callback.onCompleted(true);
        }else if (results.size() > 6){
            callback.onCompleted(false);
        }
    }

    @Deprecated
    public final void logFaces(List<Face> faces){
        for (Face face: faces) {
            Rect bounds = face.getBoundingBox();
            float rotY = face.getHeadEulerAngleY();  // Head is rotated to the right rotY degrees
            float rotZ = face.getHeadEulerAngleZ();  // Head is tilted sideways rotZ degrees
            // If landmark detection was enabled (mouth, ears, eyes, cheeks, and
            // nose available):
            FaceLandmark leftEar = face.getLandmark(FaceLandmark.LEFT_EAR);
            if (leftEar != null) {
                PointF leftEarPos = leftEar.getPosition();
            }
            // If contour detection was enabled:
            List<PointF> leftEyeContour =
                    face.getContour(FaceContour.LEFT_EYE).getPoints();
            List<PointF> upperLipBottomContour =
                    face.getContour(FaceContour.UPPER_LIP_BOTTOM).getPoints();
            // If classification was enabled:
            if (face.getSmilingProbability() != null) {
                float smileProb = face.getSmilingProbability();
            }
            if (face.getRightEyeOpenProbability() != null) {
                float rightEyeOpenProb = face.getRightEyeOpenProbability();
            }
            // If face tracking was enabled:
            if (face.getTrackingId() != null) {
                int id = face.getTrackingId();
            }
        }
    }
}
