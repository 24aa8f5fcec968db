/*
 * Checks that a BoundedQueue of size 3 keeps only the three newest items.
 */
package liveness;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.Queue;

public class BoundedQueueTest {

    @Test
    public void fullQueueDropsTheOldest() {
        Queue<Integer> queue = new BoundedQueue<>(3);
        for (int i = 1; i <= 5; i++) {
            queue.offer(i);
        }
        // Offering 1 to 5 drops 1 and 2, oldest first.
        assertEquals(List.of(3, 4, 5), List.copyOf(queue));
    }
}
