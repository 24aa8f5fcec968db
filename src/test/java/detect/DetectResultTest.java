/*
 * Checks DetectResult's squaring and clipping on fixed boxes.
 */
package detect;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DetectResultTest {

    @Test
    public void adjustSquaresTheBoxAboutItsCentre() {
        // A 20x40 box centred at (30, 30) becomes the 40x40 square from 10 to 50 on both axes; the
        // offset is never read, so it is null.
        DetectResult result = new DetectResult(new int[]{20, 10, 40, 50}, 1f, null);
        result.adjust();
        assertArrayEquals(new int[]{10, 10, 50, 50}, result.box);
    }

    @Test
    public void clipKeepsTheBoxInsideTheImage() {
        DetectResult result = new DetectResult(new int[]{-5, -3, 70, 40}, 1f, null);
        result.clip(60, 30);
        assertArrayEquals(new int[]{0, 0, 60, 30}, result.box);
    }
}
