/*
 * Streams a response body into a file in 8 KB chunks and reports through three abstract hooks that
 * subclasses implement. setStartByte must run before onResponse for appending to take effect. A
 * subclass can cut the copy short by overriding isStopped.
 */
package com.zaldeto.baselib.utils.network.http.callback;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves a downloaded body as dir/fileName, reporting progress; on success the File is handed to
 * onSuccessResponse. A download started at startByte appends to the file already there.
 */
public abstract class DownloadCallback {
    private final String dir;
    private final String fileName;
    private long startByte;

    public DownloadCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public abstract void onSuccessResponse(Object result);

    public abstract void onFailedResponse(HttpBaseFailedResult result);

    public abstract void onProgress(long total, long current);

    public void setStartByte(long startByte) {
        this.startByte = startByte;
    }

    /** Whether writing should stop early; the part written so far is still handed on. */
    protected boolean isStopped() {
        return false;
    }

    public void onResponse(InputStream in, long contentLength) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, fileName);
        // Appending needs both a positive start byte and a file already on disk; otherwise the
        // file is written again from its first byte.
        boolean append = startByte > 0 && file.exists();
        long current = append ? file.length() : 0;
        // The total includes bytes already on disk, e.g. 4000 on disk plus a 6000-byte answer
        // gives 10000. An unknown (negative) length gives -1, and then onProgress is never called.
        long total = contentLength < 0 ? -1 : current + contentLength;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int count;
            // The stop check runs before each read, so a stop takes effect between chunks.
            while (!isStopped() && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                if (total > 0) {
                    onProgress(total, current);
                }
            }
            out.flush();
        } catch (IOException e) {
            // On an IO error the partial file stays on disk and the success hook is skipped; the
            // finally block still closes the stream.
            onFailedResponse(new HttpBaseFailedResult(2, e.getMessage()));
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This is reached after a stop as well as after a full read, so the File may hold only
        // part of the body.
        onSuccessResponse(file);
    }
}
