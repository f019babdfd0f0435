/*
 * Paged list of long reviews for one book, with pull-up loading of further pages and liking of
 * single reviews. launch passes the book id in the extras; onCreate reads it and starts the first
 * load, and each network callback turns its outcome into a Message so handleMessage updates the
 * list, the adapter and the refresh layout. Page state lives in page and reviews: a refresh resets
 * the counter and replaces the list, a load-more advances it and appends, and a failed load-more
 * steps it back. onDestroy nulls the views and data, and the code that uses them checks for null
 * first.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.adapter.BookReviewAdapter;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReview;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewParam;
import com.zaldeto.reader.bookstore.mapping.bookreview.BookReviewResult;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewPraiseParam;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarActivity;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.task.TaskHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 书评（长评）、书评区列表页面
 */
public class AllBookReviewActivity extends BaseToolbarActivity {

    /**
     * Request code checked in onActivityResult; a RESULT_OK reply for it reloads from the first
     * page and passes RESULT_OK on to this screen's caller.
     */
    private static final int REQUEST_CODE_REVIEW = 100;

    /**
     * Message codes for handler; the success pair and the failure pair share handling and differ
     * only in the refresh or load-more branch.
     */
    private static final int WHAT_REFRESH_SUCCESS = 0;
    private static final int WHAT_REFRESH_FAILED = 1;
    private static final int WHAT_LOAD_MORE_SUCCESS = 2;
    private static final int WHAT_LOAD_MORE_FAILED = 3;

    private static final String KEY_BOOK_ID = "bookId";

    /**
     * Reviews requested per page; the offset sent to the server is a multiple of this.
     */
    private static final int PAGE_SIZE = 15;

    private LoadingStatusView loadingStatusView = null;
    private RefreshLayout refreshLayout = null;
    private String bookId = null;
    /**
     * Number of the last page requested, 1 right after a refresh; rolled back by one when a
     * load-more fails.
     */
    private int page = 0;
    /**
     * Every review shown so far, kept in step with the adapter so a like can update the item at a
     * clicked position.
     */
    private ArrayList<BookReview> reviews = null;
    private BookReviewAdapter adapter = null;

    /**
     * Created with the looper of the thread that builds the activity, so the list and view changes
     * made here run on that thread whatever thread the network callbacks use.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isLoadmore = false;
            switch (msg.what) {
                case WHAT_REFRESH_SUCCESS:
                case WHAT_LOAD_MORE_SUCCESS:
                    List<BookReview> list = (List<BookReview>) msg.obj;
                    // An empty or missing list adds nothing: on refresh it shows the empty state,
                    // on load-more it marks that no further page came back.
                    if (list != null && list.size() > 0) {
                        if (reviews == null)
                            reviews = new ArrayList<>();
                        // A refresh clears the old reviews before adding, so afterwards reviews
                        // holds only the first page.
                        if (msg.what == WHAT_REFRESH_SUCCESS)
                            reviews.clear();
                        reviews.addAll(list);
                        if (adapter != null) {
                            // The adapter receives only the new page; the flag is true for a
                            // refresh and false for a load-more.
                            if (msg.what == WHAT_REFRESH_SUCCESS) {
                                adapter.setData(list, true);
                            } else {
                                adapter.setData(list, false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (msg.what == WHAT_REFRESH_SUCCESS) {
                            showEmptyState();
                        } else if (msg.what == WHAT_LOAD_MORE_SUCCESS) {
                            isLoadmore = true;
                        }
                    }
                    if (refreshLayout != null) {
                        if (isLoadmore) {
                            // With more than 10 reviews loaded the layout shows the all-loaded
                            // text, otherwise an empty one; e.g. a book with 8 reviews ends with
                            // no text.
                            if (reviews != null && reviews.size() > 10)//超过10条时，设置refreshlayout显示已加载全部
                                refreshLayout.setLoadmoreFullText(getString(R.string.refreshlayout_loadmore_full));
                            else
                                refreshLayout.setLoadmoreFullText("");
                        }
                        // Called on every success; the second argument is true only when a
                        // load-more returned nothing.
                        refreshLayout.finishLoadMore(true, isLoadmore);
                    }
                    break;
                case WHAT_REFRESH_FAILED:
                case WHAT_LOAD_MORE_FAILED:
                    String reason = (String) msg.obj;
                    if (!TextUtils.isEmpty(reason)) {
                        ToastUtils.showToast(AllBookReviewActivity.this, reason);
                    }
                    if (msg.what == WHAT_REFRESH_FAILED) {
                        showNetworkError();
                    } else if (msg.what == WHAT_LOAD_MORE_FAILED) {
                        // Undoes the increment made in loadReviews so the retry asks for the same
                        // offset; e.g. page 3 fails, falls back to 2, and the next load-more
                        // requests page 3 again.
                        page -= 1;
                        if (refreshLayout != null)
                            refreshLayout.finishLoadMore(false, false);
                    }
                    break;
            }
        }
    };
    /**
     * Likes one review; position is captured at click time and used against reviews when the reply
     * arrives.
     */
    private BookReviewAdapter.OnPraiseClickListener praiseListener = new BookReviewAdapter.OnPraiseClickListener() {
        @Override
        public void onPraiseClick(String reviewId, final int position) {
            BookReviewPraiseParam praiseParam = new BookReviewPraiseParam();
            praiseParam.reviewId = reviewId;
            BookstoreApi.praiseBookReview(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback<CommonNoDataResult>() {
                @Override
                public void onSuccessResponse(CommonNoDataResult commonNoDataResult) {
                    // The activity may have been destroyed while the request was running, which
                    // nulls both fields.
                    if (reviews == null || adapter == null)
                        return;
                    if (commonNoDataResult != null && commonNoDataResult.dataJson != null) {
                        String resp = commonNoDataResult.dataJson;
                        // Updates the local copy instead of reloading: likes goes up by one and
                        // is_like is set to 1, then the whole list is handed to the adapter.
                        BookReview bookReview = reviews.get(position);
                        bookReview.likes = bookReview.likes + 1;
                        bookReview.is_like = 1;
                        adapter.setData(reviews, true);
                        adapter.notifyDataSetChanged();

                        // Reported only after a success reply with a non-null body.
                        TaskHandler.ins().onThumbUpComment();//点赞评论任务上报
                    } else {
                        ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.http_connect_data_format_error));
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult errorResult) {
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.http_json_exception));
                }
            }), AllBookReviewActivity.this, praiseParam);

        }
    };
    //点击事件回调
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (reviews != null && reviews.size() > position && position >= 0) {
            }
        }
    };
    private RefreshLayout.OnLoadMoreListener loadMoreListener = new RefreshLayout.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadReviews(true);
        }
    };

    /**
     * Starts for a result with the caller's request code; a null activity does nothing.
     */
    public static void launch(Activity activity, String bookId, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, AllBookReviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_BOOK_ID, bookId);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.tv_all_book_review_activity_title));
        readBookId();
    }

    @Override
    public void initView() {
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        if (refreshLayout != null) {
            adapter = new BookReviewAdapter(this);
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnPraiseClickListener(praiseListener);

            refreshLayout.setAdapter(adapter);
            refreshLayout.setOnLoadMoreListener(loadMoreListener);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_book_review;
    }

    /**
     * The first load runs only when the intent has extras; if the extras lack the key, bookId
     * stays null and the request is still sent.
     */
    private void readBookId() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bookId = bundle.getString(KEY_BOOK_ID);
                loadReviews(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REVIEW) {
            loadReviews(false);
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled so late messages find nothing to update; handleMessage and the like
        // callback check them for null.
        super.onDestroy();
        loadingStatusView = null;
        refreshLayout = null;
        adapter = null;
        if (reviews != null) {
            reviews.clear();
            reviews = null;
        }
        System.gc();
    }

    private void showLoading() {
        if (loadingStatusView != null)
            loadingStatusView.showLoading();
    }

    private void hideLoading() {
        if (loadingStatusView != null)
            loadingStatusView.hide();
    }

    private void showNetworkError() {
        if (loadingStatusView != null)
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_try_again_later));
    }

    private void showEmptyState() {
        if (loadingStatusView != null)
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
    }

    /**
     * Builds the request for the next page and routes the reply through handler. A refresh resets
     * page to 0 first, so with PAGE_SIZE 15 the first request has offset 0 and count 15, the next
     * load-more offset 15, then 30.
     */
    private void loadReviews(final boolean loadMore) {
        if (!loadMore) {//loadMore不展示加载界面
            page = 0;
            showLoading();
        }
        page += 1;
        BookReviewParam bookReviewParam = new BookReviewParam();
        bookReviewParam.id = bookId;
        // The param named page carries a record offset, not a page number.
        bookReviewParam.page = (page - 1) * PAGE_SIZE;
        bookReviewParam.count = PAGE_SIZE;

        BookstoreApi.getBookReview(new HttpResponseListener<BookReviewResult>(BookReviewResult.class, new HttpResponseListener.ResponseCallback<BookReviewResult>() {
            @Override
            public void onSuccessResponse(BookReviewResult bookReviewResult) {
                // Replies that arrive once the activity is finishing are dropped, and no message
                // is posted.
                if (handler != null && !isFinishing()) {
                    if (!loadMore) {//loadMore不展示加载界面
                        hideLoading();
                    }
                    Message msg = handler.obtainMessage();
                    if (bookReviewResult != null && bookReviewResult.dataJson != null) {
                        if (loadMore) {
                            msg.what = WHAT_LOAD_MORE_SUCCESS;
                        } else {
                            msg.what = WHAT_REFRESH_SUCCESS;
                        }
                        // A non-null dataJson with a null list is still sent as success and ends
                        // up in the empty branch of handleMessage.
                        msg.obj = bookReviewResult.dataJson.list;
                    } else {
                        if (loadMore) {
                            msg.what = WHAT_LOAD_MORE_FAILED;
                        } else {
                            msg.what = WHAT_REFRESH_FAILED;
                        }
                        // A missing body is treated as a failure with a format error text, which
                        // handleMessage shows as a toast.
                        msg.obj = getString(R.string.http_connect_data_format_error);
                    }
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                if (handler != null && !isFinishing()) {
                    if (!loadMore) {//loadMore不展示加载界面
                        hideLoading();
                    }
                    Message msg = handler.obtainMessage();
                    if (loadMore) {
                        msg.what = WHAT_LOAD_MORE_FAILED;
                    } else {
                        msg.what = WHAT_REFRESH_FAILED;
                    }
                    // The server reason becomes the toast text; an empty one shows no toast, but
                    // the error state still applies.
                    msg.obj = failedResult.getReason();
                    handler.sendMessage(msg);
                }
            }
        }), this, bookReviewParam);
    }
}
