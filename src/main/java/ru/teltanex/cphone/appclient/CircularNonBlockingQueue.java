/*
 * A bounded queue whose add never blocks: when the queue is full, it drops the oldest items until
 * the new one fits. take blocks until an item is available. cancel makes later adds do nothing and
 * empties the queue. The underlying ArrayBlockingQueue handles thread safety.
 */
package ru.teltanex.cphone.appclient;

import java.util.concurrent.ArrayBlockingQueue;

public class CircularNonBlockingQueue<E> {

    private final ArrayBlockingQueue<E> blockingQueue;
    /**
     * volatile makes a cancel done on one thread visible right away to adders on other threads.
     */
    private volatile boolean canceled = false;

    public CircularNonBlockingQueue(int capacity) {
        blockingQueue = new ArrayBlockingQueue<>(capacity);
    }

    public int size() {
        return blockingQueue.size();
    }

    public void add(E item) {
        if (canceled) {
            return;
        }
        // offer fails only when the queue is full, and each poll then discards the head. For
        // example, with capacity 3 holding A, B and C, adding D leaves B, C and D. If several
        // threads add at once, more than one old item may be dropped.
        boolean fit = false;
        while (!fit) {
            fit = blockingQueue.offer(item);
            if (!fit) {
                blockingQueue.poll();
            }
        }
    }

    /**
     * take does not check canceled, so a consumer waiting here after cancel keeps waiting until
     * something is added.
     */
    public E take() throws InterruptedException {
        return blockingQueue.take();
    }

    public void cancel() {
        try {
            canceled = true;
            blockingQueue.clear();
        }
        catch (Throwable ignore) {}
    }

    public boolean isCanceled() {
        return canceled;
    }
}
