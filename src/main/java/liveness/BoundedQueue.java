package liveness;

import java.util.LinkedList;

/**
 * A queue of at most maxSize items; offering to a full queue drops the oldest item first.
 */
public class BoundedQueue<E> extends LinkedList<E> {

    private final int maxSize;

    public BoundedQueue(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean offer(E e) {
        // Only offer enforces the limit. LinkedList's add and push still grow past maxSize.
        while (size() >= maxSize) {
            poll();
        }
        return super.offer(e);
    }
}
