/*
 * Decides whether a liveness action took place by scanning a list of action records for one action
 * type. Values are compared against fixed thresholds. Two-phase actions need a reading on both
 * sides of their thresholds, and values between the thresholds count for nothing. An empty list or
 * one without the type returns false.
 */
package com.AI.FaceVerify.verify;

import liveness.ActionRecord;

import java.util.List;

public class LivenessChecker {


    /**
     * Counts only OPEN_MOUSE records whose value is exactly 1.
     */
    public static boolean isMouthOpen(List<ActionRecord> record) {
        int mouthOpenCount = 0;
        for (ActionRecord action : record) {
            if (action.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE) {
                if (action.getValue().floatValue() != 0f && action.getValue().floatValue() == 1) {
                    mouthOpenCount += 1;
                }
            }
        }
        return mouthOpenCount > 0;
    }

    /**
     * One SMILE value above 0.7 is enough.
     */
    public static boolean isSmiling(List<ActionRecord> record) {
        int smileCount = 0;
        for (ActionRecord action : record) {
            if (action.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SMILE) {
                if (action.getValue().floatValue() > 0.7) {
                    smileCount += 1;
                } else if (action.getValue().floatValue() < 0.2) {
                }
            }
        }
        return smileCount > 0;
    }

    /**
     * A blink needs at least one reading above 0.7 and one below 0.1; readings between 0.1 and 0.7
     * are ignored, and record order does not matter.
     */
    public static boolean isBlink(List<ActionRecord> record) {
        int openEyesCount = 0;
        int closedEyesCount = 0;
        for (ActionRecord action : record) {
            if (action.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.BLINK) {
                if (action.getValue().floatValue() > 0.7) {
                    openEyesCount += 1;
                } else if (action.getValue().floatValue() < 0.1) {
                    closedEyesCount += 1;
                }
            }
        }
        return (openEyesCount > 0 && closedEyesCount > 0);
    }

    /**
     * Needs at least one value below -6 and one above 6; values from -6 to 6 are ignored.
     */
    public static boolean isShakeHead(List<ActionRecord> record) {
        int shakeHeadLeftCount = 0;
        int shakeHeadRightCount = 0;
        for (ActionRecord action : record) {
            if (action.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD) {
                if (action.getValue().floatValue() < -6) {
                    shakeHeadLeftCount += 1;
                } else if (action.getValue().floatValue() > 6) {
                    shakeHeadRightCount += 1;
                }
            }
        }
        return shakeHeadLeftCount > 0 && shakeHeadRightCount > 0;

    }

    /**
     * Needs at least one value above 2 and one below -1; values from -1 to 2 count for neither
     * direction.
     */
    public static boolean isNodHead(List<ActionRecord> record) {
        int nodHeadUpCount = 0;
        int nodHeadDownCount = 0;
        for (ActionRecord action : record) {
            if (action.getType() == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.NOD_HEAD) {
                if (action.getValue().floatValue() > 2) {
                    nodHeadDownCount += 1;
                } else if (action.getValue().floatValue() < -1) {
                    nodHeadUpCount += 1;
                }
            }
        }
        return nodHeadDownCount > 0 && nodHeadUpCount > 0;

    }
}
