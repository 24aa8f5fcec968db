/*
 * Integer codes for the liveness action types that LivenessChecker matches, and for action
 * results: 666 for success and negative values for failure or timeout.
 */
package com.AI.FaceVerify.verify;

public class VerifyStatus {
    public static class ALIVE_DETECT_TYPE_ENUM {
        public static final int OPEN_MOUSE = 0;//张嘴
        public static final int SMILE = 1;//微笑
        public static final int BLINK = 2;//眨眼
        public static final int SHAKE_HEAD = 3;//摇头
        public static final int NOD_HEAD = 4;//点头
    }


    public static class ALIVE_DETECT_RESULT_ENUM {
        public static final int ACTION_OK = 666;//成功
        public static final int ACTION_FAILED = -1;//动作识别失败
        public static final int ACTION_TIME_OUT = -2;//动作识别超时
    }

}
