/*
 * Checks each LivenessChecker rule on short lists of ActionRecords made by records, one per value
 * with the given type: 0 mouth, 1 smile, 2 blink, 3 shake and 4 nod, as the tests use them.
 */
package com.AI.FaceVerify.verify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import liveness.ActionRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LivenessCheckerTest {

    private static List<ActionRecord> records(int type, float... values) {
        List<ActionRecord> records = new ArrayList<>();
        for (float value : values) {
            records.add(new ActionRecord(type, value));
        }
        return records;
    }

    @Test
    public void mouthOpensOnlyOnAnOpenRecordOfItsType() {
        // 1 counts as open and -1 does not; a type-1 record with value 1 is ignored by the mouth
        // check.
        assertTrue(LivenessChecker.isMouthOpen(records(0, 0f, 1f)));
        assertFalse(LivenessChecker.isMouthOpen(records(0, 0f, -1f)));
        assertFalse(LivenessChecker.isMouthOpen(records(1, 1f)));
    }

    @Test
    public void smileNeedsAValueAboveSevenTenths() {
        // 0.7 itself fails, so the bound is strict.
        assertTrue(LivenessChecker.isSmiling(records(1, 0.1f, 0.8f)));
        assertFalse(LivenessChecker.isSmiling(records(1, 0.1f, 0.7f)));
    }

    @Test
    public void blinkNeedsOpenAndClosedEyes() {
        assertTrue(LivenessChecker.isBlink(records(2, 0.05f, 0.9f)));
        // 0.05 with 0.9 passes; 0.5 is neither open enough with 0.9 nor, with 0.05, open.
        assertFalse(LivenessChecker.isBlink(records(2, 0.9f, 0.5f)));
        assertFalse(LivenessChecker.isBlink(records(2, 0.05f, 0.5f)));
    }

    @Test
    public void shakeNeedsYawPastSixDegreesBothWays() {
        assertTrue(LivenessChecker.isShakeHead(records(3, 7f, -7f)));
        // Two yaws on the same side fail, however large.
        assertFalse(LivenessChecker.isShakeHead(records(3, 7f, 8f)));
    }

    @Test
    public void nodNeedsTiltAboveTwoAndBelowMinusOne() {
        assertTrue(LivenessChecker.isNodHead(records(4, 3f, -2f)));
        // -1 fails, so the lower bound is strictly below -1.
        assertFalse(LivenessChecker.isNodHead(records(4, 3f, -1f)));
    }
}
