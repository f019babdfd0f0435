/*
 * Wraps a load task so running it on a thread calls process and discards any Throwable it throws.
 */
package com.autonavi.amap.mapcore;

class SafeRunnable implements Runnable {
    public LoadTask target = null;

    public SafeRunnable(LoadTask delegate) {
        this.target = delegate;
    }

    @Override
    public void run() {
        try {
            this.target.process();
        } catch (Throwable ignored) {
            // failures of the task are swallowed
        }

    }
}
