package com.zaldeto.baselib.thread;

import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The executor behind a ThreadPoolManager: a ThreadPoolExecutor with a lock for scanning its
 * queue, and the entries of tasks handed in with a Future.
 */
public class ManagedThreadPool extends ThreadPoolExecutor {
    private final ReentrantLock queueLock = new ReentrantLock();
    private final HashSet<FutureTaskEntry> entries = new HashSet<>();

    public ManagedThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public void lock() {
        queueLock.lock();
    }

    public void unlock() {
        queueLock.unlock();
    }

    /** Runs the task and keeps an entry for it until it has run or is cancelled. */
    @Override
    public Future<?> submit(Runnable task) {
        Future<?> handle = super.submit(task);
        synchronized (entries) {
            if (!handle.isDone()) {
                entries.add(new FutureTaskEntry(task, handle));
            }
        }
        return handle;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        synchronized (entries) {
            for (FutureTaskEntry entry : new HashSet<>(entries)) {
                if (entry.handle == r) {
                    entries.remove(entry);
                }
            }
        }
    }

    /** A copy of the entries of submitted tasks that have not run yet. */
    public HashSet<FutureTaskEntry> getEntries() {
        synchronized (entries) {
            return new HashSet<>(entries);
        }
    }

    /** Cancels the task behind the handle, interrupting it if it runs. */
    public void cancel(Future<?> handle) {
        handle.cancel(true);
        synchronized (entries) {
            for (FutureTaskEntry entry : new HashSet<>(entries)) {
                if (entry.handle == handle) {
                    entries.remove(entry);
                }
            }
        }
    }

    public static class FutureTaskEntry {
        public final Runnable task;
        public final Future<?> handle;

        public FutureTaskEntry(Runnable task, Future<?> handle) {
            this.task = task;
            this.handle = handle;
        }
    }
}
