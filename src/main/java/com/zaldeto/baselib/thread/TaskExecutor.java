package com.zaldeto.baselib.thread;

/**
 * Takes tasks to run on a pool.
 */
public interface TaskExecutor {
    void execute(Runnable r);
}
