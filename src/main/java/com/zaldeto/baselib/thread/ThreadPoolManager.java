/*
 * Keeps one pool manager per integer type, created lazily by getInstance and configured by type
 * with a core size, an idle core size and a thread-name prefix. Tasks go through execute or the
 * TaskSubmitter, which wrap them in TrackedRunnable and raise the executor's core size before
 * submitting. When a tracked task ends it posts message 0 to a main-thread handler with a 3-second
 * delay; if no task starts or is submitted in the meantime, the handler lowers the core size to
 * keepAliveCount. attachContext must run first, and tags let queued or tracked tasks be cancelled
 * in bulk.
 */
package com.zaldeto.baselib.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {


    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_QUEUE = 1;
    public static final int TYPE_CACHE = 2;
    public static final int TYPE_DOWNLOAD = 3;
    public static final int TYPE_REPORT = 4;
    public static final int TYPE_RETRY = 5;
    public static final int TYPE_BACKGROUND = 6;
    public static final int TYPE_PRIORITY = 7;




    /**
     * Public so callers can hand it out as a TaskExecutor; it throws on an unattached pool, where
     * execute only prints the error.
     */
    public final TaskSubmitter submitter = new TaskSubmitter();

    /**
     * Set in TrackedRunnable's finally block, so it records when the most recent task ended,
     * including a task that threw.
     */
    long lastTaskTime;

    private ManagedThreadPool executor;
    /**
     * Used only to name the pool in the uninitialized-pool error.
     */
    private int poolType;    //todo 可修改
    /**
     * Null until attachContext; TrackedRunnable and TaskSubmitter both rely on it for the delayed
     * shrink message.
     */
    private Handler mainHandler;

    /**
     * One manager per type value; read and written only inside the synchronized static methods.
     */
    private static HashMap<Integer, ThreadPoolManager> instances;

    /**
     * Zero means unconfigured: configure applies the per-type defaults only while this is 0.
     */
    private int corePoolSize;    //todo 可修改
    /**
     * Core size the idle handler shrinks to: 3 for QUEUE and PRIORITY, 0 for the other six types.
     */
    private int keepAliveCount;     //todo 可修改
    private long keepAliveMillis;    //todo 可修改
    private String threadNamePrefix;      //todo 可修改

    private ThreadFactory threadFactory;
    private TaskQueue<Runnable> workQueue;

    private ThreadPoolManager(int type) {
        poolType = type;

        // Configure default thread parameters
        threadFactory = new ThreadFactory() {
            // Numbering starts at 1, so the first thread of the N pool is named "ZaldeToPool_N
            // #1".
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // The prefix is read each time a thread is created, so setThreadNamePrefix affects
                // only threads made afterwards.
                Thread t = new Thread(r, threadNamePrefix + threadCounter.getAndIncrement());
                return t;
            }
        };

        // The queue capacity is Integer.MAX_VALUE. The 128 passed by configure is the executor's
        // maximum pool size, not this queue's capacity.
        workQueue = new TaskQueue<Runnable>(Integer.MAX_VALUE);

        // Configure the pool according to thread type
        configure(type);
    }


    private static final int NORMAL_CORE_SIZE = 0;
    private static final int NORMAL_MAX_SIZE = 1;
    private static final int NORMAL_KEEP_ALIVE = 60;
    private static final int QUEUE_CORE_SIZE = 0;
    private static final int QUEUE_MAX_SIZE = 1;
    private static final int QUEUE_KEEP_ALIVE = 60;
    private static final int DOWNLOAD_CORE_SIZE = 0;
    private static final int DOWNLOAD_MAX_SIZE = 3;
    private static final int DOWNLOAD_KEEP_ALIVE = 10;
    /**
     * Core size used by TYPE_RETRY and TYPE_BACKGROUND.
     */
    private static final int RESERVED_CORE_SIZE = 1;
    /**
     * Maximum pool size passed to every executor that configure builds.
     */
    private static final int MAX_POOL_SIZE = 128;
    private static final int UNBOUNDED_QUEUE_SIZE = 2147483647;
    private static final int DEFAULT_DELAY = 0;

    /**
     * 配置线程执行器
     *
     * @param type 线程池的类型
     */
    public void configure(int type) {

        // These locals are fallbacks: a case that does not set keepAliveSeconds keeps 10, and one
        // that does not set keepAliveCount keeps 0. For TYPE_QUEUE this gives a core size of 8, an
        // idle size of 3 and 10000 keepAliveMillis.
        int corePoolSize = 3;
        int keepAliveCount = 0;
        long keepAliveSeconds = 10;

        final String namePrefix;

        // Use the defaults according to the type unless a core size was set before

        if (this.corePoolSize == 0) {

            // Once a nonzero core size is stored, by an earlier configure or by setCorePoolSize,
            // this switch is skipped and the executor is rebuilt with the stored values.
            // TYPE_PRIORITY stores 0, so it re-reads its defaults on every call.
            switch (type) {

                case TYPE_NORMAL:
                    keepAliveSeconds = 8;
                    corePoolSize = 10;
                    namePrefix = "ZaldeToPool_N #";
                    break;

                case TYPE_QUEUE:
                    corePoolSize = 8;
                    keepAliveCount = 3;
                    namePrefix = "ZaldeToPool_Q #";
                    break;

				case TYPE_CACHE:
					keepAliveSeconds = 3;
					namePrefix = "ZaldeToPool_C #";
					corePoolSize = 3;
					break;

                case TYPE_DOWNLOAD:
                    corePoolSize = DOWNLOAD_MAX_SIZE;
                    keepAliveSeconds = DOWNLOAD_KEEP_ALIVE;
                    namePrefix = "ZaldeToPool_D #";
                    break;

                case TYPE_REPORT:
                    corePoolSize = 20;
                    keepAliveSeconds = 30;
                    namePrefix = "ZaldeToPool_R #";
                    break;

                case TYPE_RETRY:
                    corePoolSize = RESERVED_CORE_SIZE;
                    keepAliveSeconds = 60;
                    // Shares its prefix with TYPE_REPORT and TYPE_BACKGROUND, while each manager
                    // keeps its own thread counter.
                    namePrefix = "ZaldeToPool_R #";
                    break;

                case TYPE_BACKGROUND:
                    corePoolSize = RESERVED_CORE_SIZE;
                    keepAliveSeconds = 60;
                    namePrefix = "ZaldeToPool_R #";
                    break;

                case TYPE_PRIORITY:
                    corePoolSize = 0;
                    namePrefix = "ZaldeToPool_PD #";
                    keepAliveCount = 3;
                    break;

                // A type outside 0 to 7 returns here before an executor is built, leaving executor
                // null.
                default:
                    return;
            }

            threadNamePrefix = namePrefix;
            this.corePoolSize = corePoolSize;
            this.keepAliveCount = keepAliveCount;
            this.keepAliveMillis = (keepAliveSeconds * 1000);
        }

        // Initialize the pool per the new joint configuration

        executor = new ManagedThreadPool(this.corePoolSize,
                MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    /**
     * 绑定上下文
     *
     * @param ctx
     */
    public void attachContext(Context ctx) {
        // Only the first call builds the handler; ctx is used only for its main looper, so message
        // 0 is always handled on the main thread.
        if (mainHandler == null) {
            mainHandler = new MainThreadHandler(ctx.getMainLooper());
        }
    }
    /**
     * 初始化所有线程池[建议在application初始化]
     * @param ctx
     */
    public static void initAll(Context ctx) {
        // getInstance creates each manager on first use, so this builds and attaches all eight
        // pools at once.
        getInstance(TYPE_NORMAL).attachContext(ctx);
        getInstance(TYPE_QUEUE).attachContext(ctx);
        getInstance(TYPE_CACHE).attachContext(ctx);
        getInstance(TYPE_DOWNLOAD).attachContext(ctx);
        getInstance(TYPE_REPORT).attachContext(ctx);
        getInstance(TYPE_RETRY).attachContext(ctx);
        getInstance(TYPE_BACKGROUND).attachContext(ctx);
        getInstance(TYPE_PRIORITY).attachContext(ctx);
    }
    /**
     * 内部类，handler类
     */
    class MainThreadHandler extends Handler {

        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Message 0 is the only one used: it shrinks the core size to keepAliveCount, subject
            // to applyCoreSize's idle check.
            switch (msg.what) {

                case 0:
                    applyCoreSize(keepAliveCount);    //todo 可修改
                    break;

                default:
                    return;
            }
        }
    }

    /**
     * Wraps every submitted task so that its end can schedule the idle shrink and its tag stays
     * reachable for cancellation.
     */
    class TrackedRunnable extends NamedRunnable {

        Runnable task;

        TrackedRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {

            // A task starting cancels any shrink still pending from an earlier task.
            mainHandler.removeMessages(0);
            try {
                if (task != null) {
                    task.run();
                }
            } finally {
                lastTaskTime = System.currentTimeMillis();
                ThreadPoolManager.this.mainHandler.removeMessages(0);

                // Completed count minus total task count. When it is at or below corePoolSize, a
                // shrink is posted for 3000 ms later, and any task that starts or is submitted
                // within that time removes it.
                long pending = getCompletedTaskCount() - getTaskCount();

                    if (pending <= corePoolSize) {
                        mainHandler.sendEmptyMessageDelayed(0, 3000);
                    }
            }
        }

        @Override
        public String getTag() {
            // Cancelling by tag therefore compares against the inner task's tag, or against its
            // toString for a plain Runnable.
            if (task instanceof NamedRunnable) {
                return ((NamedRunnable)task).getTag();
            } else {
                return task.toString();
            }
        }
    }

    /**
     * 内部类，任务提交
     */
    private class TaskSubmitter implements TaskExecutor {
        /**
         * Synchronized on the submitter, so concurrent submissions adjust the core size and
         * enqueue one at a time.
         */
        @Override
        public synchronized void execute(Runnable r) {
            if (mainHandler == null) {
                throw new RuntimeException("ThreadPoolManager未初始化 " + ThreadPoolManager.this.poolType);
            }

            ThreadPoolManager.this.mainHandler.removeMessages(0);

            Runnable task = new TrackedRunnable(r);
            // Grows the core size back to corePoolSize, for example from 0 to 10 for TYPE_NORMAL,
            // but only while no thread is active and the pool size differs.
            applyCoreSize(corePoolSize);
            ThreadPoolManager.this.executor.execute(task);
        }
    }

    /**
     * 释放任务池
     */
    public void stop() {
        executor.shutdown();
    }

    /**
     * 提交任务
     *
     * @param r 任务
     */
    public void execute(Runnable r) {
        // Any exception from submission, including the uninitialized-pool error, is printed and
        // dropped, so the task does not run and the caller is not told.
        try {
            submitter.execute(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到TaskExecutor
     *
     * @return TaskExecutor
     */
    public TaskExecutor getExecutor() {
        return submitter;
    }

    /**
     * 按类型得到线程池管理者
     *
     * @param type 线程池的类型
     * @return 线程池管理者
     */
    public synchronized static ThreadPoolManager getInstance(int type) {

        // Created lazily here and created again after shutdownAll clears it; the method lock
        // covers both the map access and the construction.
        if (instances == null)
            instances = new HashMap<Integer, ThreadPoolManager>();
        ThreadPoolManager threadPool = instances.get(type);
        if (threadPool == null) {
            threadPool = new ThreadPoolManager(type);
            instances.put(type, threadPool);
        }
        return threadPool;
    }

    /**
     * Called on submission with corePoolSize and from the handler with keepAliveCount; because of
     * the idle check, a shrink requested while a task is active has no effect.
     */
    private void applyCoreSize(int newCoreSize) {

        //
        // Change the pool size only if the size we want is different from the current.
        // Also, if there are threads currently active, we must not change our pool.
        //

        if ((getPoolSize() != newCoreSize) && (getActiveCount() == 0)) {

            if (executor != null) {
                executor.setCorePoolSize(newCoreSize);
            }
        }
    }

    /**
     * 获取活动线程数量
     *
     * @return 活动线程数量
     */
    public int getActiveCount() {
        return executor.getActiveCount();
    }

    /**
     * 获取完成任务数量
     *
     * @return 完成任务数量
     */
    public long getCompletedTaskCount() {
        return executor.getCompletedTaskCount();
    }

    /**
     * 得到线程池大小
     *
     * @return 线程池大小
     */
    public int getPoolSize() {
        return executor.getPoolSize();
    }

    /**
     * 线程池中任务队列大小
     *
     * @return int
     */
    public int getQueueSize() {
        // Counts wrapped tasks still waiting in the queue, not those running.
        return executor.getQueue().size();
    }

    /**
     * 得到线程池中的任务数量
     *
     * @return long
     */
    public long getTaskCount() {
        return executor.getTaskCount();
    }

    /**
     * 从任务池中移除通过tag标记的任务
     *
     * @param tag 标记
     * @return boolean
     */
    public boolean cancelTasksByTag(String tag) {
        if (tag == null) {
            return false;
        }
        // Holds the executor lock so the queue scan and the removals happen as one step with
        // respect to other holders of that lock.
        executor.lock();
        try {
            BlockingQueue<Runnable> queue = executor.getQueue();
            // Matches are collected first and removed in a second loop, so the queue is not
            // changed while it is being iterated.
            BlockingQueue<Runnable> queue2 = new TaskQueue<Runnable>();
            for (Runnable runnable : queue) {
                String name = getTagOf(runnable);
                if (name != null && tag.equals(name)) {
                    queue2.add(runnable);
                }
            }
            for (Runnable r : queue2) {
                queue.remove(r);
            }
            // True when at least one queued task matched the tag.
            return queue2.size() > 0;
        } finally {
            executor.unlock();
        }
    }

    /**
     * 获得通过tag标记的任务
     *
     * @param r 任务
     * @return 标记
     */
    public String getTagOf(Runnable r) {
        // A TrackedRunnable is itself a NamedRunnable, so queued wrappers report their inner
        // task's tag.
        if (r instanceof NamedRunnable) {
            NamedRunnable namedRunnable = (NamedRunnable) r;
            return namedRunnable.getTag();
        } else {
            return r.toString();
        }
    }

    /**
     * 从账定池中移除通过tag标记的任务
     *
     * @param tag 标记
     * @return boolean
     */
    public boolean cancelScheduledTasksByTag(String tag) {
        if (tag == null) {
            return false;
        }
        executor.lock();
        try {

            try {
                // Same two-pass pattern as cancelTasksByTag, applied to the entries the executor
                // tracks, with each match cancelled through its handle.
                HashSet<ManagedThreadPool.FutureTaskEntry> futureTasks = executor.getEntries();
                HashSet<ManagedThreadPool.FutureTaskEntry> futureTasks2 = new HashSet<ManagedThreadPool.FutureTaskEntry>();
                for (ManagedThreadPool.FutureTaskEntry runnable : futureTasks) {
                    String name = getTagOf(runnable.task);
                    if (name != null && tag.equals(name)) {
                        futureTasks2.add(runnable);
                    }
                }
                for (ManagedThreadPool.FutureTaskEntry futureTaskEntry : futureTasks2) {
                    executor.cancel(futureTaskEntry.handle);
                }
                return futureTasks2.size() > 0;
            } catch (Exception e) {
                // An exception is printed and ends in the false return below; the lock is still
                // released by the outer finally.
                e.printStackTrace();
            }
        } finally {
            executor.unlock();
        }
        return false;
    }

    /**
     * release all resources
     */
    synchronized public void releaseResources() {
        // Removing message 0 after stopping keeps a pending shrink from being applied to the
        // stopped executor.
        stop();
        if (mainHandler != null) {
            mainHandler.removeMessages(0);
        }
    }

    /**
     * shutdown this threadPool
     */
    public void shutdown() {
        if (executor != null) {
            executor.setCorePoolSize(0);
        }
        releaseResources();
    }

    /**
     * shutdown all threadPool
     */
    public synchronized static void shutdownAll() {
        if (instances != null) {
            HashMap<Integer, ThreadPoolManager> poolManagers = instances;
            // The map is detached before the managers are shut down, so a later getInstance builds
            // fresh managers that need attachContext again.
            instances = null;
            if (poolManagers != null) {
                Set<Map.Entry<Integer, ThreadPoolManager>> entries = poolManagers.entrySet();
                for (Map.Entry<Integer, ThreadPoolManager> entry : entries) {
                    entry.getValue().shutdown();
                }
            }
        }
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    /**
     * Read by the next submission, and by configure, which keeps a nonzero value instead of the
     * type default.
     */
    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public int getKeepAliveCount() {
        return keepAliveCount;
    }

    /**
     * Takes effect at the next idle shrink.
     */
    public void setKeepAliveCount(int keepAliveCount) {
        this.keepAliveCount = keepAliveCount;
    }

    public long getKeepAliveMillis() {
        return keepAliveMillis;
    }

    public void setKeepAliveMillis(long keepAliveMillis) {
        this.keepAliveMillis = keepAliveMillis;
    }

    public String getThreadNamePrefix() {
        return threadNamePrefix;
    }

    public void setThreadNamePrefix(String threadNamePrefix) {
        this.threadNamePrefix = threadNamePrefix;
    }
}
