/*
 * Receives the HTTP outcome of a chapter purchase, whether it came from single, list or range
 * buying in ReadModel, and routes it. A parsed ChapterBuyResultV102 is processed by a
 * ChapterBuyApplier on a pool thread. A failure is logged and forwarded to the listener with the
 * requested ids.
 */
package com.zaldeto.reader.bookshelf.chapter;

import com.zaldeto.baselib.thread.ThreadPoolManager;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.bookshelf.mapping.ChapterBuyResultV102;

import java.util.List;

class ChapterBuyCallback implements HttpResponseListener.ResponseCallback {
    final com.zaldeto.reader.bookshelf.chapter.ReadModel readModel;
    final String bookId;
    final String userId;
    final com.zaldeto.reader.bookshelf.chapter.ListResultCallback callback;
    /**
     * Raw List of the requested ids; it is null when created for a range purchase through
     * batchPayChapters.
     */
    final List chapterIds;

    ChapterBuyCallback(com.zaldeto.reader.bookshelf.chapter.ReadModel readModel, String bookId, String userId, com.zaldeto.reader.bookshelf.chapter.ListResultCallback callback, List chapterIds) {
        this.readModel = readModel;
        this.bookId = bookId;
        this.userId = userId;
        this.callback = callback;
        this.chapterIds = chapterIds;
    }

    @Override
    public void onSuccessResponse(final Object result) {
        // Cast to ChapterBuyResultV102, the type that ChapterBuyRequest registers for parsing.
        handleBuyResult((ChapterBuyResultV102) result);
    }

    public void handleBuyResult(final ChapterBuyResultV102 result) {
        // Scheduling moves the cache, asset store and catalog writes in ChapterBuyApplier off the
        // response thread.
        ThreadPoolManager.getInstance(6).execute(new com.zaldeto.reader.bookshelf.chapter.ChapterBuyApplier(
                this, result
        ));
    }

    @Override
    public void onFailedResponse(final HttpBaseFailedResult failedResult) {
        DebugLog.error("mDownloadListener", "onFailed:" + failedResult.getReason() + " status:" + failedResult.getStatusCode());
        if (callback != null) {
            // The listener gets the server status and reason together with the requested ids;
            // nothing local is changed.
            callback.onError(failedResult.getStatusCode(), failedResult.getReason(), chapterIds);
        }
    }

}
