/*
 * Shared base for bookmark and note presenters. It keeps the application context for string
 * lookups, turns toast requests into messages on uiHandler, and implements translate with the
 * YouDao API. A translation request runs on DefaultThreadPool. Its response is checked for known
 * error codes, and the first translation line is then posted to uiHandler and handed to the
 * TranslateCallback. Subclasses supply the rest of BookmarkContract. uiHandler is created with the
 * no-argument Handler constructor, so the presenter must be built on a thread with a Looper, and
 * every posted result lands on that thread.
 */
package com.zaldeto.reader.bookshelf.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.Bookmark;
import com.zaldeto.reader.bookshelf.request.YouDaoTranslateApi;
import com.zaldeto.reader.bookshelf.mapping.YouDaoTranslateParams;
import com.zaldeto.reader.bookshelf.mapping.YouDaoTranslateResult;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseMarker;
import com.zaldeto.reader.common.base.BaseToastPresenter;

/**
 * 书签、笔记
 */
public abstract class BookmarkBasePresenter<T extends BaseMarker, BookMark extends Bookmark, Catalog> extends BaseToastPresenter<T> implements BookmarkContract<BookMark, Catalog> {

    /**
     * Set once in the constructor. The translate callbacks use it to resolve failure strings, and
     * those callbacks may run off the main thread.
     */
    private Context appContext;

    /**
     * Bound to the Looper of the thread that constructs the presenter. Only what == 1 is handled
     * here: obj is cast to String and shown as a toast. Every other message falls through to the
     * default Handler handling.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ToastUtils.showToast(ZaldeToApplication.getContext(),(String) msg.obj);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Resolves the application context after the base constructor has taken the target.
     */
    public BookmarkBasePresenter(T target) {
        super(target);

        appContext = ZaldeToApplication.getContext();
    }

    /**
     * Routes toasts through uiHandler, so callers on any thread get the toast shown on uiHandler's
     * thread.
     */
    @Override
    protected void showToast(final String msg) {
        // what must be 1 and obj a String, because handleMessage casts obj to String only for that
        // code. A fresh Message is built for each call.
        Message message = new Message();
        message.what = 1;
        message.obj=msg;
        uiHandler.sendMessage(message);
    }

    /**
     * The request starts on the shared thread pool. Success text is posted through uiHandler before
     * it reaches the callback. Errors raised in handleResult reach the callback on the thread that
     * delivers the response.
     */
    @Override
    public void translate(final String text, final TranslateCallback callback) {
        // Runs off the caller's thread, so translate returns at once. The response listener then
        // decides which thread each callback runs on.
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                //有道翻译

                YouDaoTranslateParams params=new YouDaoTranslateParams();
                // Only the query text is set. Every other field keeps its YouDaoTranslateParams
                // default.
                params.q=text;
                // The listener is given YouDaoTranslateResult.class as its result type, which is
                // the type onSuccessResponse casts to.
                YouDaoTranslateApi.translate(new HttpResponseListener<>(YouDaoTranslateResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((YouDaoTranslateResult) result);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        // Network failures end in the same failure string as an empty translation,
                        // and they are posted through uiHandler.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliverError( appContext.getString(R.string.youdao_translate_failed_null));
                            }
                        });
                    }

                    // Checks run in order and the first match returns. Each of errorCode 20, 30,
                    // 40, 50 and 60 has its own failure string, and any other code falls through
                    // to the translation check.
                    public void handleResult(final YouDaoTranslateResult result) {
                        if (result.errorCode == 20) {
                            deliverError(appContext.getString(R.string.youdao_translate_failed_20));
                            return;
                        }
                        if (result.errorCode == 30) {
                            deliverError( appContext.getString(R.string.youdao_translate_failed_30));
                            return;
                        }
                        if (result.errorCode == 40) {
                            deliverError(appContext.getString(R.string.youdao_translate_failed_40));
                            return;
                        }
                        if (result.errorCode == 50) {
                            deliverError(appContext.getString(R.string.youdao_translate_failed_50));
                            return;
                        }
                        if (result.errorCode == 60) {
                            deliverError(appContext.getString(R.string.youdao_translate_failed_60));
                            return;
                        }
                        // Success needs a non-null, non-empty list whose first entry is non-empty.
                        // For example, ["hello", "hi"] gives onTranslated("hello"), while null, []
                        // or [""] each give the null-result error. Later entries are ignored.
                        if (result.translation != null && !result.translation.isEmpty() && !TextUtils.isEmpty(result.translation.get(0))) {

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Read again from the same result inside the posted runnable,
                                    // so the list must stay unchanged between the check and this
                                    // run.
                                    String text = result.translation.get(0);
                                    callback.onTranslated(text);
                                }
                            });

                        } else {
                            deliverError(appContext.getString(R.string.youdao_translate_failed_null));
                        }

                    }

                    // Calls the callback directly, without posting through uiHandler.
                    private void deliverError(final String errorMsg) {
                        callback.onTranslateError(errorMsg);
                    }

                }), appContext,params);
            }
        });
    }
}
