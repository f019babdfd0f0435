/*
 * Sends bookstore API requests for a book's intro, top reviews, related books and related
 * subjects, and turns each response into a single success or failure call on the caller's
 * callback, using a format-error string when the response or its dataJson is null. The intro from
 * a successful response is kept in the book field. Most later actions, such as share, score,
 * catalogue, bookshelf, download and review detail, check that field and show a load-failed toast
 * while it is still null, so loadBookIntroduction has to succeed before them. Review state (the
 * list, total, author qid and draft text) is kept here so that a newly submitted comment can be
 * pushed back through the callback saved by loadTopReviews. The remaining methods start activities
 * or dialogs from the stored context and report click stats.
 */
package com.zaldeto.reader.bookstore.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.ui.activity.DownloadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mvp.util.CommentViewHelper;
import com.zaldeto.reader.bookstore.presenter.callback.BookIntroCallback;
import com.zaldeto.reader.bookstore.presenter.callback.BookReviewCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RelatedBookCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RelatedSubjectCallback;
import com.zaldeto.reader.bookstore.presenter.callback.SimpleCallback;
import com.zaldeto.reader.bookstore.presenter.callback.SourceCallback;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroductionParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroductionResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBookParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBookResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectResult;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;
import com.zaldeto.reader.bookstore.mapping.comment.BookComment;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentResult;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentWrap;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewPraiseParam;
import com.zaldeto.reader.bookstore.mapping.comment.CommentPraiseParam;
import com.zaldeto.reader.bookstore.mapping.comment.TopBookReviewCommentParam;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.bookstore.mapping.search.SearchParam;
import com.zaldeto.reader.bookstore.ui.activity.AllCommentActivity;
import com.zaldeto.reader.bookstore.ui.activity.BookCatalogueActivity;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.BookReviewDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.RecommendRankActivity;
import com.zaldeto.reader.bookstore.ui.activity.RewardRankActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchResultActivity;
import com.zaldeto.reader.bookstore.ui.childview.SubmitBookScoreDialog;
import com.zaldeto.reader.bookstore.ui.comment.CommentDialog;
import com.zaldeto.reader.bookstore.ui.comment.ShareDialog;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.callback.TimeLimitedRecord;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.push.TimeLimitedManager;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.discover.mapping.discover.TopicListData;
import com.zaldeto.reader.discover.ui.activity.CategoryBookActivity;
import com.zaldeto.reader.me.account.AssetsInfoManager;
import com.zaldeto.reader.me.cachedb.BrowseHistoryBean;
import com.zaldeto.reader.me.cachedb.BrowseHistoryDAO;
import com.zaldeto.reader.me.mapping.AssetsInfo;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书籍详情功能收口实现类。
 *
 */
public class BookDetailModelImpl implements BookDetailModel {
    /**
     * Used for requests, strings, toasts and starting screens; showCommentDialog,
     * openSearchResult, openHotSearch, openAllComments and openReviewDetail cast it to Activity,
     * so those methods need an Activity here.
     */
    private Context context = null;
    /**
     * Callback from the latest loadTopReviews call; a successful comment submit re-sends the
     * updated list through it, and stays silent when no load has been made.
     */
    private BookReviewCallback reviewCallback = null;
    /**
     * Source info saved by loadBookIntroduction and passed on to the catalogue and reading screens
     * and to the bookshelf stat.
     */
    private BookDetailSource trackInfo;
    /**
     * Top reviews, replaced on each successful load, with newly submitted comments inserted at
     * index 0; showCommentDialog and openReviewDetail index into it by position and check the
     * bounds first.
     */
    private ArrayList<BookReviewComment> reviews = null;
    /**
     * Counts asset load attempts and failures for this object; nothing here resets it, so the
     * retry limit spans every loadAssetsInfo call made on this object.
     */
    private int retryCount = 0;
    /**
     * Copied from the last review load and raised by one for each comment submitted through the
     * dialog.
     */
    private int reviewTotal = 0;   // 书籍总书评数
    /**
     * Copied from the last review load and sent back unchanged in the wrap built after a comment
     * submit.
     */
    private String authorQid = null;   // 作者qid

    // 草稿内容
    private String draftContent = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so it
     * has to be built on a thread with a Looper, normally the main thread, where downloadBook
     * posts its toast.
     */
    private Handler mainHandler = new Handler();

    /**
     * Set from any intro response with non-null data, including one that then fails the id, name
     * and author check; null until then, and the guard most action methods test.
     */
    private BookIntroduction book = null;

    public BookDetailModelImpl(Context context) {
        this.context = context;
    }

    /**
     * 获取猜你喜欢数据。
     */
    @Override
    public void loadRelatedBooks(final RelatedBookCallback callback, String id) {
        RelatedBookParam param = new RelatedBookParam();
        param.id = id;
        // Only the id goes into the request; on success the response's dataJson is handed to the
        // callback as is.
        HttpResponseListener httpListener = new HttpResponseListener<RelatedBookResult>(RelatedBookResult.class,
                new HttpResponseListener.ResponseCallback<RelatedBookResult>() {
                    @Override
                    public void onSuccessResponse(RelatedBookResult response) {
                        // A missing response or dataJson is reported as a data-format failure
                        // rather than as an empty result.
                        if (response != null && response.dataJson != null) {
                            if (callback != null) {
                                callback.onRelatedLoaded(response.dataJson);
                            }
                        } else {
                            if (callback != null) {
                                callback.onRelatedFailed(context
                                        .getString(R.string.http_connect_data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        if (callback != null) {
                            // Network or server failures pass the reason text from the failed
                            // result straight through.
                            callback.onRelatedFailed(failedResult.getReason());
                        }
                    }
                });
        BookstoreApi.getRelatedBooks(httpListener, context, param);
    }

    /**
     * 获取顶部部分数据。
     */
    @Override
    public void loadBookIntroduction(final BookIntroCallback callback, String id, BookDetailSource trackInfo) {
        // Saved before the request, so later actions use this call's source info even when the
        // request fails.
        this.trackInfo = trackInfo;

        BookIntroductionParam paramObj = new BookIntroductionParam();
        paramObj.id = id;
        // Source fields are sent only for a positive sourceType, and the id also has to be
        // non-empty; e.g. sourceType 2 with an empty sourceId sends _cs=2 and no _ci, while
        // sourceType 0 sends neither.
        if (trackInfo != null && trackInfo.sourceType > 0) {
            paramObj._cs = trackInfo.sourceType;
            if (!TextUtils.isEmpty(trackInfo.sourceId)) {
                paramObj._ci = trackInfo.sourceId;
            }
        }
        HttpResponseListener httpListener = new HttpResponseListener<BookIntroductionResult>(
                BookIntroductionResult.class,
                new HttpResponseListener.ResponseCallback<BookIntroductionResult>() {
                    @Override
                    public void onSuccessResponse(BookIntroductionResult response) {
                        if (response != null && response.dataJson != null) {
                            // Stored before validation, so actions guarded by book != null still
                            // run after a response that is reported as failed below.
                            book = response.dataJson;
                            // Any one of id, name or authorName being empty turns the response
                            // into a format-error failure and skips the browse history write.
                            if (TextUtils.isEmpty(book.id) || TextUtils.isEmpty(book.name)
                                    || TextUtils.isEmpty(book.authorName)) {
                                if (callback != null) {
                                    callback.onIntroFailed(context
                                            .getString(R.string.http_connect_data_format_error));
                                }
                            } else {
                                if (callback != null) {
                                    callback.onIntroLoaded(book);
                                }
                                // History is written only after the callback, and only for
                                // responses that passed the field check.
                                recordBrowseHistory(book);
                            }
                        } else {
                            if (callback != null) {
                                callback.onIntroFailed(context
                                        .getString(R.string.http_connect_data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        if (callback != null) {
                            callback.onIntroFailed(failedResult.getReason());
                        }
                    }
                });

        BookstoreApi.getBookIntroduction(httpListener, context, paramObj);
    }

    /**
     * Copies the intro fields into a history bean on the calling thread and saves it on the queued
     * pool thread, with the score stored as its string form. The try covers only building the bean
     * and queuing the task; an exception thrown later inside the pool task is outside it.
     */
    public void recordBrowseHistory(final BookIntroduction book) {
        try {
            final BrowseHistoryBean bean = new BrowseHistoryBean();
            bean.bid = book.id;
            bean.alias = book.authorName;
            bean.name = book.name;
            bean.descr = book.descr;
            bean.coverUrl = book.coverUrl;
            bean.profilePhoto = book.profilePhoto;
            bean.scoreCount = "" + book.score;
            bean.tagList = book.tagList;
            bean.browseTime = System.currentTimeMillis();
            QueueThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    BrowseHistoryDAO dao = new BrowseHistoryDAO(context);
                    dao.save(bean);
                }
            });

        } catch (Exception e) {
            DebugLog.error("insertBrowseHisttory", "insertBrowseHisttory error");
        }
    }

    /**
     * Does nothing when logged out; when logged in, a loaded result is ignored here and each
     * failure may schedule one more attempt through the pool thread.
     */
    @Override
    public void loadAssetsInfo() {
        // Counted once per call; the failure path adds one more, so each failed round uses two
        // counts.
        retryCount++;
        if (UserAccountManager.getInstance().isLoggedIn()) {
            AssetsInfoManager.getInstance().requestAssetsInfo(new AssetsInfoManager.AssetsInfoCallback() {
                @Override
                public void onLoaded(AssetsInfo assets) {
                }

                @Override
                public void onFailed() {
                    // The retry sleeps 50 ms on a pool thread and re-enters loadAssetsInfo from
                    // that thread, not the main thread.
                    DefaultThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            // Starting from 0, the first call makes the count 1, its failure 2 and
                            // the retry 3; a second failure makes it 4 and no further retry is
                            // made, so at most one retry follows the first attempt.
                            if (retryCount <= 3) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                loadAssetsInfo();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取书籍的置顶书评。
     */
    @Override
    public void loadTopReviews(final BookReviewCallback callback, String bookId) {
        // Kept so that showCommentDialog can push an updated list through the same callback later.
        this.reviewCallback = callback;

        TopBookReviewCommentParam param = new TopBookReviewCommentParam();
        param.bookId = bookId;
        HttpResponseListener httpListener = new HttpResponseListener<BookReviewCommentResult>(
                BookReviewCommentResult.class,
                new HttpResponseListener.ResponseCallback<BookReviewCommentResult>() {
                    @Override
                    public void onSuccessResponse(BookReviewCommentResult response) {
                        if (response != null && response.dataJson != null) {
                            BookReviewCommentWrap reviewCommentWrap = response.dataJson;
                            // The same list object is reused and cleared, so any wrap handed out
                            // earlier by the submit path sees the new contents.
                            if (reviews == null) {
                                reviews = new ArrayList<BookReviewComment>();
                            }
                            reviews.clear();
                            // A null or empty list leaves reviews empty, while total and authorQid
                            // are still taken from the response.
                            if (reviewCommentWrap.list != null && reviewCommentWrap.list.size() > 0) {
                                reviews.addAll(reviewCommentWrap.list);
                            }
                            reviewTotal = reviewCommentWrap.total;
                            authorQid = reviewCommentWrap.authorQid;
                            if (callback != null) {
                                // The callback gets the server's wrap, not the reviews field.
                                callback.onReviewsLoaded(reviewCommentWrap);
                            }
                        } else {
                            if (callback != null) {
                                callback
                                        .onReviewsFailed(context
                                                .getString(R.string.http_connect_data_format_error));
                            }
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        if (callback != null) {
                            callback.onReviewsFailed(failedResult.getReason());
                        }
                    }
                });
        BookstoreApi.getTopBookReviewComments(httpListener, context, param);
    }

    @Override
    public void loadLocalBook(final SourceCallback callback, final String uid) {
        // Looks up the active time-limited record for uid on the queued pool thread and calls back
        // from that thread, not the main thread, passing the record as returned.
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                TimeLimitedManager manager = TimeLimitedManager.getInstance(context);
                TimeLimitedRecord timeLimitedRecord = manager.getActiveTimeLimited(uid);
                if (callback != null) {
                    callback.onSourceLoaded(timeLimitedRecord);
                }
            }
        });
    }

    @Override
    public void loadRelatedSubjects(final RelatedSubjectCallback callback, String bookId) {
        RelatedSubjectParam param = new RelatedSubjectParam();
        param.bookId = bookId;
        HttpResponseListener httpListener = new HttpResponseListener<RelatedSubjectResult>(
                RelatedSubjectResult.class,
                new HttpResponseListener.ResponseCallback<RelatedSubjectResult>() {
                    @Override
                    public void onSuccessResponse(RelatedSubjectResult response) {
                        if (response != null && response.dataJson != null) {
                            if (callback != null) {
                                callback.onLoaded(response.dataJson.subjects);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(context.getString(R.string.http_connect_data_format_error));
                            }
                        }

                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        if (callback != null) {
                            callback.onFailed(failedResult.getReason());
                        }
                    }
                });

        BookstoreApi.getRelatedSubjects(httpListener, context, param);
    }

    @Override
    public void praiseReview(final SimpleCallback callback, String reviewId) {
        // A logged-out user is sent to login with from-code 27 and no request is made, so the
        // callback is not called at all.
        boolean logged = UserAccountManager.getInstance().isLoggedIn();
        if (!logged) {
            LoginActivity.startWithFrom(context, 27);
        } else {
            BookReviewPraiseParam param = new BookReviewPraiseParam();
            param.reviewId = reviewId;
            HttpResponseListener httpListener = new HttpResponseListener<CommonNoDataResult>(
                    CommonNoDataResult.class,
                    new HttpResponseListener.ResponseCallback<CommonNoDataResult>() {
                        @Override
                        public void onSuccessResponse(CommonNoDataResult response) {

                            // Success needs a non-null dataJson; it reports the praise text first
                            // and then tells the task handler about the thumbs-up.
                            if (response != null && response.dataJson != null) {
                                if (callback != null) {
                                    callback.onSuccess(context.getString(R.string.praise_success_text));
                                }
                                TaskHandler.ins().onThumbUpComment();
                            } else {
                                if (callback != null) {
                                    callback.onFailure(context.getString(R.string.http_connect_data_format_error));
                                }
                            }
                        }

                        @Override
                        public void onFailedResponse(HttpBaseFailedResult failedResult) {
                            if (callback != null) {
                                callback.onFailure(failedResult.getReason());
                            }
                        }
                    });
            BookstoreApi.praiseBookReview(httpListener, context, param);
        }
    }

    /**
     * Same flow as praiseReview, with the same login check and from-code, but with a comment id
     * and the comment praise endpoint.
     */
    @Override
    public void praiseComment(final SimpleCallback callback, String commentId) {
        boolean logged = UserAccountManager.getInstance().isLoggedIn();
        if (!logged) {
            LoginActivity.startWithFrom(context, 27);
        } else {
            CommentPraiseParam param = new CommentPraiseParam();
            param.commentId = commentId;
            HttpResponseListener httpListener = new HttpResponseListener<CommonNoDataResult>(
                    CommonNoDataResult.class,
                    new HttpResponseListener.ResponseCallback<CommonNoDataResult>() {
                        @Override
                        public void onSuccessResponse(CommonNoDataResult response) {
                            if (response != null && response.dataJson != null) {
                                if (callback != null) {
                                    callback.onSuccess(context.getString(R.string.praise_success_text));
                                }
                                TaskHandler.ins().onThumbUpComment();
                            } else {
                                if (callback != null) {
                                    callback.onFailure(context.getString(R.string.http_connect_data_format_error));
                                }
                            }
                        }

                        @Override
                        public void onFailedResponse(HttpBaseFailedResult failedResult) {
                            if (callback != null) {
                                callback.onFailure(failedResult.getReason());
                            }
                        }
                    });
            BookstoreApi.praiseComment(httpListener, context, param);
        }
    }

    @Override
    public void shareBook() {
        // Needs the intro from loadBookIntroduction, which the dialog shows; the click stat is
        // reported only when the dialog is shown.
        if (book != null) {
            ShareDialog dialog = new ShareDialog(context, "fromBook", "detail");
            dialog.showForIntroduction(book);
            StatReporter.reportEventPair(context, "Click", "name", "detail9");
        } else {
            ToastUtils.showToast(context,
                    context.getString(R.string.toast_book_detail_activity_book_introduction_load_failed));
        }
    }

    @Override
    public void showCommentDialog(final String bookId, final int position, boolean isReply) {
        // New comments always pass this check, while a reply needs position to be a valid index
        // into reviews; otherwise nothing happens, not even a toast. E.g. position 3 with 3
        // reviews is ignored.
        if (!isReply || (reviews != null && position < reviews.size() && position >= 0)) {
            // The comment permission check runs only after the position check has passed.
            if (!CommentViewHelper.isCommentAllowed(context)) {
                ToastUtils.showToast(context, context.getString(R.string.et_comment_dialog_disenable_comment_hint));
            } else {
                final CommentDialog dialog = new CommentDialog((Activity) context, isReply, bookId);

                if (isReply) {
                    // Empty strings are used as defaults when the review at that index is null.
                    String replyNickname = "";
                    String replyContent = "";
                    String toCommentId = "";
                    BookReviewComment review = reviews.get(position);
                    if (review != null) {
                        replyNickname = review.nickname;
                        replyContent = review.content;
                        toCommentId = review.id;
                    }
                    dialog.setReplyNickname(replyNickname);
                    dialog.setReplyContent(replyContent);
                    dialog.setToCommentId(toCommentId);
                }

                dialog.setCancelListener(new CommentDialog.CancelListener() {
                    @Override
                    public void onCancel(String inputText) {
                        // Cancelled text is kept as a draft and inserted into the next dialog this
                        // object opens, whether that one is a reply or a new comment.
                        draftContent = inputText;
                    }
                });

                // 获取草稿箱内容
                dialog.insertEmoji(draftContent);
                dialog.setSubmitListener(new CommentDialog.SubmitListener() {
                    @Override
                    public void onSubmitSuccess(BookComment comment) {
                        // The submitted comment is added locally instead of reloading: the total
                        // goes up by one and the new item goes first, e.g. total 12 with 3 listed
                        // reviews becomes 13 with 4.
                        reviewTotal++;

                        if (reviews == null) {
                            reviews = new ArrayList<BookReviewComment>();
                        }
                        // Only these five fields are copied from the submitted comment; the id is
                        // not set here.
                        BookReviewComment reviewComment = new BookReviewComment();
                        reviewComment.isEnableReply = comment.isEnableReply;
                        reviewComment.imageid = comment.imageid;
                        reviewComment.nickname = comment.nickname;
                        reviewComment.createTime = comment.create_time;
                        reviewComment.content = comment.content;
                        reviews.add(0, reviewComment);

                        // The wrap holds the reviews list itself rather than a copy, along with
                        // the updated total and the stored author qid.
                        if (reviewCallback != null) {
                            BookReviewCommentWrap wrap = new BookReviewCommentWrap();
                            wrap.total = reviewTotal;
                            wrap.list = reviews;
                            wrap.authorQid = authorQid;

                            reviewCallback.onReviewsLoaded(wrap);
                        }
                    }

                    @Override
                    public void onSubmitFailed() {
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void openCategory(String categoryId, String categoryName) {
        // Opens the category list with the fixed arguments 0, 100 and 100 alongside the given id
        // and name.
        CategoryBookActivity.startWithFilters(context, 0, categoryId, categoryName, 100, 100);
        StatReporter.reportEventPair(context, "Click", "name", "detail3");
    }

    @Override
    public void openSearchResult(String key) {
        // Always searches with the author search type and the given key.
        SearchResultActivity.start((Activity) context, SearchParam.SEARCH_TYPE_AUTHOR, key);
        StatReporter.reportEventPair(context, "Click", "name", "detail4");
    }

    @Override
    public void openRecommendReason(RecommendReason obj) {
        // A null reason or a type other than rank or H5 does nothing; an H5 reason with an empty
        // url shows a toast instead of opening.
        if (obj != null) {
            if (obj.type == RecommendReason.TYPE_RANK) {
                RecommendRankActivity.start(context, obj.title, obj.id, true);
            } else if (obj.type == RecommendReason.TYPE_H5) {
                if (!TextUtils.isEmpty(obj.url)) {
                    OpenWebViewActivity.start(context, obj.title, obj.url);
                } else {
                    String str = context.getString(R.string.toast_recommend_list_url_null);
                    ToastUtils.showToast(context, str);
                }
            }
        }
    }

    @Override
    public void showScoreDialog(final String bookId, final SubmitBookScoreDialog.SubmitScoreListener listener) {
        // Needs the intro; a book already scored gets a toast, otherwise the dialog opens with the
        // current score cast to int (a fractional score is truncated, e.g. 7.9 gives 7). The click
        // stat is reported in both of these cases.
        if (book != null) {
            if (book.hasScore) {
                ToastUtils.showToast(context,
                        context.getString(R.string.toast_book_detail_activity_gave_a_mark));
            } else {
                int currentScore = 0;
                if (book != null) {
                    currentScore = (int) book.score;
                }
                SubmitBookScoreDialog dialog = new SubmitBookScoreDialog(context, bookId, currentScore);
                dialog.setOnSubmitListener(new SubmitBookScoreDialog.SubmitScoreListener() {
                    @Override
                    public void onSubmitSuccess(double score) {
                        // Marks the cached intro as scored, so the next call shows the
                        // already-scored toast instead of opening the dialog again.
                        book.hasScore = true;
                        if (listener != null) {
                            listener.onSubmitSuccess(score);
                        }
                    }

                    @Override
                    public void onSubmitFailed() {
                        if (listener != null) {
                            listener.onSubmitFailed();
                        }
                    }
                });
                dialog.show();
            }
            StatReporter.reportEventPair(context, "Click", "name", "detail8");
        } else {
            ToastUtils.showToast(context,
                    context.getString(R.string.toast_book_detail_activity_book_introduction_load_failed));
        }
    }

    @Override
    public void openHotSearch(HotSearch obj) {
        // Uses the hot search item's own type and name, so obj has to be non-null.
        SearchResultActivity.start((Activity) context, obj.type, obj.name);
    }

    @Override
    public void openRewardRank(String bookId, String bookName) {
        RewardRankActivity.start(context, bookId, bookName);
    }

    @Override
    public void openCatalogue() {
        // Passes the cached intro and the saved source info; the stat is sent only when the screen
        // is opened.
        if (book != null) {
            BookCatalogueActivity.start(context, book, trackInfo);
            StatReporter.reportEventPair(context, "Click", "name", "detail6");
        } else {
            ToastUtils.showToast(context,
                    context.getString(R.string.toast_book_detail_activity_book_introduction_load_failed));
        }
    }

    @Override
    public boolean addToBookshelf() {
        // Returns false without adding when the intro is missing; otherwise returns what the
        // bookshelf manager reports and sends the shelf stat whatever that result is.
        boolean succ = false;
        if (book != null) {
            BookshelfManager bookshelfManager = BookshelfManager.getInstance(context);
            succ = bookshelfManager.addBook(book);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("bid", book.id);
            if (null != trackInfo) {
                // Only sourceType 1 adds the from entry; any other type sends just the bid.
                if (1 == trackInfo.sourceType) {
                    map.put("from", "recom_detail");
                }
            }
            StatReporter.reportEventMap(context, "UserShelf", map);
        } else {
            ToastUtils.showToast(context,
                    context.getString(R.string.toast_book_detail_activity_book_introduction_load_failed));
        }
        return succ;
    }

    @Override
    public void openGenuineRead(String bookId, String bookName, String coverUrl, String authorName) {
        // When the intro is cached, the bookshelf manager's copy is updated first; reading then
        // opens with the given arguments rather than the cached fields, along with the saved
        // source and request code -1.
        if (context != null) {
            if (book != null) {
                BookshelfManager.getInstance(context).updateBook(book);
            }
            GenuineReadActivity.GenuineReadParams params = new GenuineReadActivity.GenuineReadParams();
            params.bookId = bookId;
            params.bookName = bookName;
            params.coverUrl = coverUrl;
            params.authorName = authorName;
            params.from = "detail";
            params.bookSource = trackInfo;
            GenuineReadActivity.start(context, params, -1);
        }
    }

    @Override
    public void downloadBook() {
        if (book != null) {
            // The time-limited lookup runs on the queued pool thread. A found record blocks the
            // download and posts the toast to the handler's thread; otherwise the download screen
            // is started from the pool thread.
            QueueThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    TimeLimitedManager manager = TimeLimitedManager.getInstance(context);
                    TimeLimitedRecord timeLimitedRecord = manager.getActiveTimeLimited(book.id);
                    if (timeLimitedRecord != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(context, context.getString(R.string.toast_book_detail_activity_time_limited_cannot_download));
                            }
                        });
                    } else {
                        DownloadActivity.start(context, book.id, book);
                    }
                }
            });
        } else {
            ToastUtils.showToast(context,
                    context.getString(R.string.toast_book_detail_activity_book_introduction_load_failed));
        }
    }

    @Override
    public void openReviewDetail(int position, int requestCode) {
        // Ignored unless the intro is loaded and position is a valid index into reviews.
        if (book != null && reviews != null && reviews.size() > position && position >= 0) {
            BookReviewDetailActivity.start((Activity) context, reviews.get(position), book.id, false, requestCode);
        }
    }

    @Override
    public void openAllComments(String bookId, String bookCover, int commentCount, int requestCode) {
        AllCommentActivity.launch((Activity) context, bookId, bookCover, commentCount, requestCode);
    }

    @Override
    public void openSubject(RelatedSubjectBookWrap obj) {
        // A null obj does nothing, and an empty url shows the same toast as recommend reasons;
        // otherwise the subject fields are copied into topic data handed to the web page.
        if (obj != null) {
            if (!TextUtils.isEmpty(obj.url)) {
                TopicListData.TopicData topicData = new TopicListData.TopicData();
                topicData.id = obj.id;
                topicData.banner = obj.banner;
                topicData.title = obj.title;
                topicData.describe = obj.describe;
                topicData.subjectDetailPath = obj.url;

                OpenWebViewActivity.startFromTopic(context, obj.title, obj.url, obj.id, true, topicData);
            } else {
                String str = context.getString(R.string.toast_recommend_list_url_null);
                ToastUtils.showToast(context, str);
            }
        }
    }

    @Override
    public void openBookDetail(String bookId, BookDetailSource trackInfo) {
        BookDetailActivity.start(context, bookId, trackInfo);
    }

    @Override
    public void openSearch() {
        // Opens search with an empty starting keyword.
        SearchActivity.start(context, "");
    }

    @Override
    public void openBookstore() {
        MainActivity.start(context, TabConstants.TAB_ID_BOOKSTORE);
    }

    @Override
    public void openBookshelf() {
        MainActivity.start(context, TabConstants.TAB_ID_BOOKSHELF);
    }

}
