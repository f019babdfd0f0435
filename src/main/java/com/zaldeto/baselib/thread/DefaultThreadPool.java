/*
 * Static shortcuts to the TYPE_NORMAL ThreadPoolManager: each method fetches the shared instance
 * through getInstance and forwards the call. attachContext must run before tasks are submitted.
 * After that, execute only prints submission errors, while the executor returned by getExecutor
 * throws them. With the NORMAL settings, a submission raises the core size to 10, and after about
 * 3 seconds without work it drops back to 0.
 */
package com.zaldeto.baselib.thread;

import android.content.Context;

public class DefaultThreadPool {

    /**
     * 绑定上下文
     *
     * @param ctx
     */
    public static void attachContext(Context ctx) {
        // Only the first call builds the main-thread handler; later calls with another context
        // change nothing.
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).attachContext(ctx);
    }

    /**
     * 提交任务
     *
     * @param r 任务
     */
    public static void execute(Runnable r) {
        // Errors, including a missing attachContext, are printed and not rethrown, so the task
        // silently does not run.
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).execute(r);
    }

    /**
     * 释放任务池
     */
    public static void stop() {
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).stop();
    }

    /**
     * 得到TaskExecutor
     *
     * @return TaskExecutor
     */
    public static TaskExecutor getExecutor() {
        // Unlike execute, this executor lets the uninitialized-pool RuntimeException reach the
        // caller.
        return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).getExecutor();
    }

    /**
     * 获取活动线程数量
     *
     * @return 活动线程数量
     */
    public static int getActiveCount() {
        return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).getActiveCount();
    }

    /**
     * 获取完成任务数量
     *
     * @return 完成任务数量
     */
    public static long getCompletedTaskCount() {
        return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).getCompletedTaskCount();
    }

    /**
     * 得到线程池大小
     *
     * @return 线程池大小
     */
    public static int getPoolSize() {
        return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).getPoolSize();
    }

    /**
     * 得到线程池中的任务数量
     *
     * @return long
     */
    public static long getTaskCount() {
        return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).getTaskCount();
    }

    /**
     * 从任务池中移除通过tag标记的任务
     *
     * @param tag 标记
     * @return boolean
     */
    public static boolean cancelTasksByTag(String tag) {
        // Only tasks still waiting in the queue are removed; running tasks are not touched. Tags
        // are those of the submitted tasks, not of their internal wrappers.
        return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).cancelTasksByTag(tag);
    }

    /**
     * 获得通过tag标记的任务
     *
     * @param r 任务
     * @return 标记
     */
    public static String getTagOf(Runnable r) {
        return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).getTagOf(r);
    }

    /**
     * 从账定池中移除通过tag标记的任务
     *
     * @param tag 标记
     * @return boolean
     */
    public static boolean cancelScheduledTasksByTag(String tag) {
        // Cancels the matching entries the executor tracks; any error is printed and false is
        // returned.
        return ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_NORMAL).cancelScheduledTasksByTag(tag);
    }

}
