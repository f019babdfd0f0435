/*
 * Receives the HTTP outcome of a rose purchase for one book and user and routes it. A parsed
 * PayBuyRoseResult is handed to a BuyRoseApplier on a pool thread. A failure is logged and passed
 * to the caller's listener together with the requested chapter ids.
 */
package com.zaldeto.reader.bookshelf.chapter;

import com.zaldeto.baselib.thread.ThreadPoolManager;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.bookshelf.mapping.PayBuyRoseResult;

import java.util.List;

class BuyRoseCallback implements HttpResponseListener.ResponseCallback {
    final com.zaldeto.reader.bookshelf.chapter.ReadModel readModel;
    final String bookId;
    final String userId;
    final com.zaldeto.reader.bookshelf.chapter.ListResultCallback callback;
    final List chapterIds;

    BuyRoseCallback(com.zaldeto.reader.bookshelf.chapter.ReadModel readModel, String bookId, String userId, com.zaldeto.reader.bookshelf.chapter.ListResultCallback callback, List chapterIds) {
        this.readModel = readModel;
        this.bookId = bookId;
        this.userId = userId;
        this.callback = callback;
        this.chapterIds = chapterIds;
    }

    @Override
    public void onSuccessResponse(Object result) {
        // The response object is cast to PayBuyRoseResult, the type that BuyRoseRequest registers
        // for parsing.
        handleBuyRoseResult((PayBuyRoseResult) result);
    }

    public void handleBuyRoseResult(final PayBuyRoseResult result) {
        // All cache, asset store and catalog updates run inside the scheduled BuyRoseApplier
        // rather than on this callback's thread.
        ThreadPoolManager.getInstance(6).execute(new com.zaldeto.reader.bookshelf.chapter.BuyRoseApplier(
                this, result
        ));
    }

    @Override
    public void onFailedResponse(HttpBaseFailedResult failedResult) {
        DebugLog.error("mDownloadListener", "onFailed:" + failedResult.getReason() + " status:" + failedResult.getStatusCode());
        // A failure leaves balances, cache and catalog untouched; the listener only gets the
        // server status and reason.
        if (callback != null) {
            callback.onError(failedResult.getStatusCode(), failedResult.getReason(), chapterIds);
        }
    }

}
