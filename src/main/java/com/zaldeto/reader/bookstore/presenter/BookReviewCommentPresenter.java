/*
 * Pages comments for a whole book or for one chapter, using the createTime of the last comment
 * received as the cursor for the next request. Both load methods share lastCreateTime and
 * previousLastCreateTime, so one instance follows one cursor at a time. A fresh load resets the
 * cursor to 0 and shows loading, while a load-more sends the current cursor. Results and errors go
 * to the view's full-list or appended-list methods depending on isLoadMore, and every callback is
 * ignored when handler is null or the view is finishing.
 */
package com.zaldeto.reader.bookstore.presenter;

import android.content.Context;

import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.comment.AllBookReviewCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentResult;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentWrap;
import com.zaldeto.reader.bookstore.mapping.comment.ChapterCommentParam;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToastPresenter;

/********************
 * 图书点评、图书章节评论的业务显示逻辑处理。
 */
public class BookReviewCommentPresenter extends BaseToastPresenter<BookReviewCommentView> implements CommentPresenter {
    /**
     * Cursor copied into each request; it is set to 0 on a fresh load. It is public, so other code
     * can read or overwrite it between calls.
     */
    public long lastCreateTime;
    /**
     * Value of lastCreateTime just before the latest successful response. A failed load-more
     * restores it.
     */
    private long previousLastCreateTime;
    private int bookPage = 0;
    private int chapterPage = 0;
    /**
     * Application context, used for string lookups inside the callbacks.
     */
    private final Context context;
    private String bookId;
    /**
     * Number of comments asked for per request.
     */
    private static final int PAGE_SIZE = 15;

    public BookReviewCommentPresenter(BookReviewCommentView view, String bookId) {
        super(view);
        this.bookId = bookId;
        context = ZaldeToApplication.getInstance();
    }

    @Override
    public void loadBookComments(final boolean isLoadMore) {
        // A fresh load clears the cursor before it is copied into the request, so the first page
        // is always requested with 0.
        if (!isLoadMore) {
            this.bookPage = 0;
            lastCreateTime = 0;
            target.showLoading();
        }
        this.bookPage++;
        AllBookReviewCommentParam param = new AllBookReviewCommentParam();
        param.bookId = this.bookId;
        param.length = PAGE_SIZE;
        param.lastCreateTime = lastCreateTime;
        // The book id fixed at construction selects the comments, and the listener parses the body
        // as BookReviewCommentResult.
        BookstoreApi.getAllBookReviewComments(new HttpResponseListener<BookReviewCommentResult>(BookReviewCommentResult.class,
                new HttpResponseListener.ResponseCallback() {

                    @Override
                    public void onSuccessResponse(Object response) {
                        handleResponse((BookReviewCommentResult) response);
                    }

                    public void handleResponse(final BookReviewCommentResult result) {
                        // hideLoading runs before the UI work is posted to handler, and only for a
                        // fresh load, pairing with the showLoading that started it.
                        if (handler != null && !target.isFinishing()) {
                            if (!isLoadMore) {
                                target.hideLoading();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A response without dataJson is reported as a data-format
                                    // error and leaves the cursor unchanged.
                                    if (null != result && null != result.dataJson) {
                                        BookReviewCommentWrap dataWrap = result.dataJson;
                                        if (isLoadMore) {
                                            target.showMoreComments(dataWrap);
                                        } else {
                                            target.showComments(dataWrap);
                                        }
                                        // 更新lastCreateTime
                                        previousLastCreateTime = lastCreateTime;
                                        // The cursor moves only when the page has items; an empty
                                        // page keeps it, so the next load-more sends the same
                                        // cursor again. Example: a page whose last item has
                                        // createTime 500 makes the next load-more send 500.
                                        if (dataWrap.list != null && dataWrap.list.size() > 0) {
                                            lastCreateTime = dataWrap.list.get(dataWrap.list.size() - 1).createTime;
                                        }
                                    } else {
                                        if (isLoadMore) {
                                            target.showMoreError(context.getString(R.string.http_connect_data_format_error));
                                        } else {
                                            target.showError(context.getString(R.string.http_connect_data_format_error));
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        // Same guard as on success; a fresh load that fails leaves the cursor at
                        // 0.
                        if (handler != null&&!target.isFinishing()) {
                            if (!isLoadMore) {
                                target.hideLoading();
                            }
                            if (isLoadMore) {
                                // Only a load-more rolls the cursor back. Example: a success moved
                                // the cursor from 100 to 80, then a failing load-more puts it back
                                // to 100.
                                lastCreateTime = previousLastCreateTime;
                                target.showMoreError(result.getReason());
                            } else {
                                target.showError(result.getReason());
                            }
                        }
                    }

                }), context, param);
    }

    @Override
    public void loadChapterComments(final boolean isLoadMore, String chapterId) {
        // Works like loadBookComments but is keyed by chapterId and resets the same shared cursor.
        if (!isLoadMore) {
            this.chapterPage = 0;
            lastCreateTime = 0;
            target.showLoading();
        }
        this.chapterPage++;
        ChapterCommentParam param = new ChapterCommentParam();
        // chapterId is taken per call rather than stored, so successive calls may target different
        // chapters while sharing one cursor.
        param.chapterId = chapterId;
        param.length = PAGE_SIZE;
        param.lastCreateTime = lastCreateTime;
        BookstoreApi.getChapterReviewComments(new HttpResponseListener<BookReviewCommentResult>(BookReviewCommentResult.class,
                new HttpResponseListener.ResponseCallback() {

                    @Override
                    public void onSuccessResponse(Object response) {
                        handleResponse((BookReviewCommentResult) response);
                    }

                    public void handleResponse(final BookReviewCommentResult result) {
                        if (handler != null && !target.isFinishing()) {
                            if (!isLoadMore) {
                                target.hideLoading();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != result && null != result.dataJson) {
                                        BookReviewCommentWrap dataWrap = result.dataJson;
                                        if (isLoadMore) {
                                            target.showMoreComments(dataWrap);
                                        } else {
                                            target.showComments(dataWrap);
                                        }
                                        // 更新lastCreateTime
                                        previousLastCreateTime = lastCreateTime;
                                        // Same cursor step as for book comments.
                                        if (dataWrap.list != null && dataWrap.list.size() > 0) {
                                            lastCreateTime = dataWrap.list.get(dataWrap.list.size() - 1).createTime;
                                        }
                                    } else {
                                        if (isLoadMore) {
                                            target.showMoreError(context.getString(R.string.http_connect_data_format_error));
                                        } else {
                                            target.showError(context.getString(R.string.http_connect_data_format_error));
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        if (handler != null&&!target.isFinishing()) {
                            if (!isLoadMore) {
                                target.hideLoading();
                            }
                            // A failed load-more rolls the cursor back as in loadBookComments.
                            if (isLoadMore) {
                                lastCreateTime = previousLastCreateTime;
                                target.showMoreError(result.getReason());
                            } else {
                                target.showError(result.getReason());
                            }
                        }
                    }

                }), context, param);
    }
}
