/*
 * Base screen that lists comments for one book and lets the user page through them, like them and
 * add new ones. Book id, cover and comment count come from the launching intent's extras; these
 * create the presenter and trigger the first request. Results return through the view callbacks,
 * which merge them into the shared `comments` list and the adapter so that list positions match
 * adapter rows. Like actions check login, send a praise request and then update the item locally.
 * Subclasses decide how comments are requested, how the comment dialog opens and what the count
 * title says.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.adapter.ReviewCommentAdapter;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.presenter.BookReviewCommentPresenter;
import com.zaldeto.reader.bookstore.presenter.BookReviewCommentView;
import com.zaldeto.reader.bookstore.mapping.comment.BookComment;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentWrap;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewPraiseParam;
import com.zaldeto.reader.bookstore.mapping.comment.CommentPraiseParam;
import com.zaldeto.reader.bookstore.ui.comment.CommentDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.ui.activity.LoginActivity;

import java.util.ArrayList;

public abstract class BaseCommentActivity extends BaseToolbarFragmentActivity implements BookReviewCommentView {
    /**
     * The extra under this key may hold an int or a numeric string; loadArguments accepts both.
     */
    private static final String commentCountKey = "bookReviewCommentCount";
    protected static final String bookIdKey = "bookId";
    protected static final String bookCoverKey = "BOOK_COVER";
    /**
     * Passed as the request code when a comment's detail screen is opened from the list.
     */
    protected static final int requestCodeDetail = 100;

    protected LinearLayout bottomLayout;
    protected BookReviewCommentPresenter presenter;
    //根据从服务器端取得的值，设置评论条数
    protected int commentTotal;
    //界面组件
    protected LoadingStatusView loadingStatusView = null;
    private RefreshLayout refreshLayout = null;
    public ReviewCommentAdapter commentAdapter = null;

    protected String bookId = null;
    protected String bookCover = "";
    //数据
    protected ArrayList<BookReviewComment> comments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commentTotal is filled from the extras here, so this must run before the title is built
        // from getCommentCountText.
        loadArguments();
        setTitleText(getCommentCountText());
    }

    @Override
    public void initViews() {
        // The subtitle view acts as the write-comment button; initData attaches its click handler.
        getSubTitleView().setBackgroundResource(R.mipmap.bookdetails_comment_icon2);
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout_all_comment);
        // The adapter, item and action listeners and load-more paging are only wired when the
        // layout contains the refresh view.
        if (refreshLayout != null) {
            commentAdapter = new ReviewCommentAdapter(this);
            commentAdapter.setItemClickListener(itemClickListener);
            commentAdapter.setActionListener(actionListener);
            refreshLayout.setAdapter(commentAdapter);
            refreshLayout.setOnLoadMoreListener(loadMoreListener);
        }
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
    }

    @Override
    public void initData() {
        getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog for a new comment on the book; the position 0 is ignored.
                showCommentDialog(bookId, 0, false);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_all_comment;
    }

    private void loadArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle datas = intent.getExtras();
            if (datas != null) {
                bookId = datas.getString(BaseCommentActivity.bookIdKey);
                bookCover = datas.getString(BaseCommentActivity.bookCoverKey);
                // getInt returns 0 when the key is missing or holds a string. For example, an
                // extra of "25" gives 0 here and 25 from the string parse below. A missing string
                // makes Integer.valueOf throw NumberFormatException, so the count stays 0.
                commentTotal = datas.getInt(BaseCommentActivity.commentCountKey, 0);
                if (commentTotal == 0) {
                    //尝试字符串
                    String countStr = datas.getString(BaseCommentActivity.commentCountKey);
                    try {
                        commentTotal = Integer.valueOf(countStr);
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                }
                // Without extras no presenter is created and no request is sent, so the list stays
                // unloaded.
                presenter = new BookReviewCommentPresenter(this, bookId);
                requestComments(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops view and list references so the finished activity no longer holds them.
        loadingStatusView = null;
        refreshLayout = null;
        commentAdapter = null;
        if (comments != null) {
            comments.clear();
            comments = null;
        }
        System.gc();
    }

    @Override
    public void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @Override
    public void showMoreComments(BookReviewCommentWrap comments) {
        handleCommentResult(true, comments);
    }

    @Override
    public void showComments(BookReviewCommentWrap comments) {
        handleCommentResult(false, comments);
    }

    @Override
    public void showMoreError(String msg) {
        handleMessage(true, msg);
    }

    @Override
    public void showError(String msg) {
        handleMessage(false, msg);
    }

    /**
     * A failed first page swaps the content for the network error view. A failed next page only
     * ends the footer's loading state, so comments already shown stay visible.
     */
    private void handleMessage(boolean isLoadMore, String msg) {
        if (!TextUtils.isEmpty(msg)) ToastUtils.showToast(this, msg);
        if (!isLoadMore) {
            showNetworkError();
        } else {
            if (refreshLayout != null) refreshLayout.finishLoadMore(false, false);
        }
    }

    /**
     * Paths for a reply: a non-empty first page replaces the list and adapter data; a non-empty
     * next page appends to both; an empty first page shows the empty view; an empty next page
     * marks the end of paging.
     */
    private void handleCommentResult(boolean isLoadMore, BookReviewCommentWrap result) {
        boolean showLoadFinish = false;
        if (result != null && result.list != null && result.list.size() > 0) {
            if (comments == null) {
                comments = new ArrayList<>();
            }
            if (!isLoadMore) {
                comments.clear();
                comments.addAll(result.list);
                commentAdapter.setComments(result.list);
                // The review author's id goes to the adapter together with the first page.
                commentAdapter.setBookAuthorId(result.authorQid);
                // Keeps the title in step with the server. If the extras said 25 and the server
                // reports 27, commentTotal becomes 27 and the title is rebuilt.
                if (commentTotal == 0 || commentTotal != result.total) {
                    commentTotal = result.total;
                    setTitleText(getCommentCountText()); //重置评论数目
                }
            } else {
                comments.addAll(result.list);
                commentAdapter.addComments(result.list);
            }
            commentAdapter.notifyDataSetChanged();
        } else {  //没有评论
            if (!isLoadMore) {
                showEmptyView();
            } else {
                showLoadFinish = true;
            }

        }
        if (refreshLayout != null) {
            if (showLoadFinish) {
                // The "no more" footer text appears only when more than 10 comments are loaded.
                // With 8 loaded the footer text is blank.
                if (comments != null && comments.size() > 10) {
                    refreshLayout.setLoadmoreFullText(getString(R.string.refreshlayout_loadmore_full));
                } else {
                    refreshLayout.setLoadmoreFullText("");
                }
            }
            // Ends the footer's loading state, passing whether the list has reached its end.
            refreshLayout.finishLoadMore(true, showLoadFinish);
        }
    }

    /**
     * Subclasses fetch the first page (false) or the next page (true) through the presenter.
     */
    protected abstract void requestComments(final boolean isLoadingMore);

    /**
     * Subclasses open the comment dialog; initData passes position 0 and isReply false for a new
     * comment on the book.
     */
    protected abstract void showCommentDialog(String bookId, int position, boolean isReply);

    /**
     * item点击事件处理
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Bounds check against the local list, which mirrors the adapter rows, so a stale
            // position never indexes past the end.
            if (comments != null && comments.size() > position && position >= 0) {
                BookReviewComment item = comments.get(position);
                // Opens the tapped comment's detail screen with requestCodeDetail.
                BookReviewDetailActivity.start(BaseCommentActivity.this, item, bookId, false, requestCodeDetail);
            }
        }
    };
    /**
     * 点赞时间响应
     */
    private ReviewCommentAdapter.ReviewActionListener actionListener = new ReviewCommentAdapter.ReviewActionListener() {
        @Override
        public void onCommentAction(String id, int position, int action) {
            //2:评论点赞 1:书评点赞，未登录时先登录
            if (action == 2 || action == 1) {
                // A logged-out user is sent to login and the like is not sent; after logging in,
                // the user must tap again.
                if (!UserAccountManager.getInstance().isLoggedIn()) {
                    LoginActivity.startWithFrom(BaseCommentActivity.this, 29);
                } else {
                    // Action 2 likes a comment and action 1 likes a book review; any other action
                    // value is ignored.
                    if (action == 2) {
                        likeComment(id, position);
                    } else {
                        likeReview(id, position);
                    }
                }
            }
        }
    };

    /**
     * Sends a praise request for one comment. On success the item at the captured position gains
     * one like and is marked liked, without reloading from the server.
     */
    private void likeComment(final String commentId, final int position) {
        CommentPraiseParam param = new CommentPraiseParam();
        param.commentId = commentId;

        HttpResponseListener listener = new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleResult((CommonNoDataResult) result);
            }

            private void handleResult(CommonNoDataResult result) {
                // A parsed result with non-null dataJson counts as success; anything else shows a
                // data-format error toast.
                if (result != null && result.dataJson != null) {
                    // Uses the position captured at tap time, so the list must not be reordered
                    // before the response arrives.
                    BookReviewComment item = comments.get(position);
                    item.likes = item.likes + 1;
                    item.isLike = 1;
                    commentAdapter.setComments(comments);
                    commentAdapter.notifyDataSetChanged();
                    //任务处理：点赞 评论
                    TaskHandler.ins().onThumbUpComment();
                } else {  //数据结构解析失败
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.http_connect_data_format_error));
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.http_json_exception));
            }
        });

        BookstoreApi.praiseComment(listener, this, param);
    }

    /**
     * Same flow as likeComment, but it sends a review praise request with a review id.
     */
    private void likeReview(final String reviewId, final int position) {
        BookReviewPraiseParam param = new BookReviewPraiseParam();
        param.reviewId = reviewId;

        HttpResponseListener listener = new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleResult((CommonNoDataResult) result);
            }

            private void handleResult(CommonNoDataResult result) {
                // Success has the same meaning as for comment likes: a non-null result with
                // non-null dataJson; otherwise a format error toast appears.
                if (result != null && result.dataJson != null) {
                    BookReviewComment item = comments.get(position);
                    item.likes = item.likes + 1;
                    item.isLike = 1;
                    commentAdapter.setComments(comments);
                    commentAdapter.notifyDataSetChanged();
                    //任务处理：点赞 评论
                    TaskHandler.ins().onThumbUpComment();
                } else {  //数据结构解析失败
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.http_connect_data_format_error));
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.http_json_exception));
            }
        });

        BookstoreApi.praiseBookReview(listener, this, param);
    }

    /**
     * 抽象方法 获取 当前本页面要显示的 评论数目文本
     */
    protected abstract CharSequence getCommentCountText();

    /**
     * 评论窗口 回调监听器
     */
    @NonNull
    protected CommentDialog.SubmitListener createCommentCallback() {
        // After a successful submit, the count and title always go up by one. The list only
        // changes when the returned comment and the adapter are both present.
        return new CommentDialog.SubmitListener() {
            @Override
            public void onSubmitSuccess(BookComment data) {
                //评论成功
                ++commentTotal;
                setTitleText(getCommentCountText()); //重置评论数目

                if (data != null && commentAdapter != null) {
                    if (comments == null) {
                        comments = new ArrayList<>();
                    }
                    //构造列表数据对象，并添加到列表顶部 array list
                    BookReviewComment item = new BookReviewComment();
                    item.isEnableReply = data.isEnableReply;
                    item.imageid = data.imageid;
                    item.nickname = data.nickname;
                    item.createTime = data.create_time;
                    item.content = data.content;
                    // Inserting at index 0 here and prepending in the adapter keeps list positions
                    // equal to row positions, which clicks and likes depend on.
                    comments.add(0, item);

                    //更新列表
                    commentAdapter.prependComment(item);
                    commentAdapter.notifyDataSetChanged();

                    // Hides any status view, such as the empty view shown when the book had no
                    // comments before this one.
                    loadingStatusView.hide();

                    // Reports RESULT_OK to the caller so it can tell that a comment was added.
                    setResult(RESULT_OK);
                }
            }

            @Override
            public void onSubmitFailed() {
                //ignore
            }
        };
    }

    /**
     * Scrolling to the end asks the subclass for the next page; its results come back through
     * showMoreComments or showMoreError.
     */
    private RefreshLayout.OnLoadMoreListener loadMoreListener = new RefreshLayout.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            requestComments(true);
        }
    };
}
