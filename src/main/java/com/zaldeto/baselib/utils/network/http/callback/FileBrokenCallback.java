package com.zaldeto.baselib.utils.network.http.callback;

/**
 * A resumable download of a file of known length: pausing stops the writing, and the part
 * written so far is handed on so a later download can continue from its length.
 */
public abstract class FileBrokenCallback extends DownloadCallback {
    private volatile boolean paused;

    /**
     * totalLength is the whole file's length as the caller knows it; a resumed download is sized
     * by the answer itself.
     */
    public FileBrokenCallback(String dir, String fileName, long totalLength) {
        super(dir, fileName);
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
