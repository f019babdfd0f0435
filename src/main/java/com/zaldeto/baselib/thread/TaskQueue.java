package com.zaldeto.baselib.thread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The FIFO work queue of a ManagedThreadPool.
 */
public class TaskQueue<T> extends LinkedBlockingQueue<T> {

    public TaskQueue() {
        super();
    }

    public TaskQueue(int capacity) {
        super(capacity);
    }
}
