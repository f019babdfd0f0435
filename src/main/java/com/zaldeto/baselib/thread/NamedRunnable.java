package com.zaldeto.baselib.thread;

/**
 * A task with a tag, so queued tasks can be cancelled by tag.
 */
public abstract class NamedRunnable implements Runnable {
    public abstract String getTag();
}
