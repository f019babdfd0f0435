package com.zaldeto.baselib.utils.network.http.callback;

/**
 * A resumable download of a file of known length: pausing stops the writing, and the part
 * written so far is handed on so a later download can continue from its length.
 */
public abstract class FileBrokenCallback extends DownloadCallback {
    private final long totalLength;
    private volatile boolean paused;

    public FileBrokenCallback(String dir, String fileName, long totalLength) {
        super(dir, fileName);
        this.totalLength = totalLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected boolean isStopped() {
        return paused;
    }
}
