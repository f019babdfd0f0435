/*
 * Shows a paged list of one category of messages (reply, praise, @ or system), chosen by the
 * Intent extra, in a RefreshLayout backed by CommentMessageAdapter. initViews calls initPageData,
 * which reads the type, sets the title, checks connectivity, registers a receiver that animates a
 * tips bar, and requests the first page. Each later page is requested from onLoadMore, which moves
 * currentPage and maxId forward first. Responses are parsed on QueueThreadPool and handed to
 * showMessages on the UI thread, which updates the shared list and the paging fields. Tapping a
 * row opens a screen chosen by that message's businessType.
 */
package com.zaldeto.reader.me.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.comment.BookReviewComment;
import com.zaldeto.reader.bookstore.ui.activity.BookReviewDetailActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.CommentMessageAdapter;
import com.zaldeto.reader.me.api.MessageApi;
import com.zaldeto.reader.me.callback.TwoStepCallback;
import com.zaldeto.reader.me.mapping.GetCommontMessageList;
import com.zaldeto.reader.me.mapping.GetCommontMessageListResult;
import com.zaldeto.reader.me.mapping.GetMessageListByTypeParam;
import com.zaldeto.reader.me.receiver.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 新消息的通用页面
 */
public class MessageCommentReplyActivity extends BaseToolbarFragmentActivity implements RefreshLayout.OnLoadMoreListener {
    /**
     * The type constants are the values start puts under EXTRA_MESSAGE_TYPE. initPageData maps
     * each one to a title and loadMessages maps each one to the businessType list sent to the
     * server; any other value is treated like TYPE_SYSTEM in both places.
     */
    public static final int TYPE_REPLY = 0;
    public static final int TYPE_PRAISE = 1;
    public static final int TYPE_AT = 2;
    public static final int TYPE_SYSTEM = 3;

    public static final String EXTRA_MESSAGE_TYPE = "messageType";
    /**
     * Milliseconds used for showing and hiding the network tips bar. checkNetwork passes 0 instead
     * when the network is available at startup, so the bar collapses at once.
     */
    public static final int ANIMATION_DURATION = 500;

    private RefreshLayout refreshLayout;
    private CommentMessageAdapter adapter;

    private LoadingStatusView loadingStatusView;

    private LinearLayout networkTipsView;
    private NetworkChangeReceiver networkChangeReceiver;

    // 0 评论/回复未读消息；1 赞未读消息; 2 @未读消息; 3 系统消息
    private int messageType;
    private String messageTitle;

    /**
     * The backing list is handed to the adapter through setMessages. itemClickListener indexes
     * this same list by adapter position, so it must hold exactly what the adapter shows.
     */
    private List<GetCommontMessageList.GetCommontMessage> messages = new ArrayList<GetCommontMessageList.GetCommontMessage>();
    /**
     * noMoreData is passed to finishLoadMore to tell the footer whether more pages exist.
     * isFirstPage chooses between the full-screen loading, empty and error views and the load-more
     * footer; only initPageData and the reload listener set it back to true.
     */
    private boolean noMoreData = false;
    private boolean isFirstPage = true;
    /**
     * currentPage starts at 1 and onLoadMore raises it before each request. A failed or
     * empty-bodied load-more lowers it again, so the next attempt asks for the same page.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * totalCount is copied from each response. loadedCount is the size of messages after the last
     * replace or append, and showMessages compares the two to decide whether the last page has
     * been reached.
     */
    private int totalCount = 0;
    private int loadedCount = 0;

    /**
     * maxId is null until the first load-more, where onLoadMore sets it to 0. After that it holds
     * the id of the first message of the latest non-empty page. previousMaxId keeps the value
     * maxId had before that page, so a failed load-more can restore it.
     */
    private Integer previousMaxId = null;
    private Integer maxId = null;

    /**
     * A null context makes this return without starting anything. The type is passed to the
     * activity through the bundle under EXTRA_MESSAGE_TYPE.
     */
    public static void start(Context context, int type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MessageCommentReplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MESSAGE_TYPE, type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        networkTipsView = (LinearLayout) findViewById(R.id.ll_network_unavailable_tips);
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is off, so only the load-more footer triggers further requests through
        // onLoadMore.
        refreshLayout.setPullRefreshEnable(false);

        // The request started here reports back to showMessages only through runOnUiThread after
        // parsing. The adapter, assigned next on this UI thread, is therefore set before
        // showMessages uses it.
        initPageData(); // 先初始化数据，才初始化Adapter
        adapter = new CommentMessageAdapter(this);
        adapter.setListener(itemClickListener);
        refreshLayout.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_comment_reply;
    }

    /**
     * With no extras, messageType keeps its default of 0 (TYPE_REPLY) and messageTitle stays null.
     * The network check and receiver registration happen before the first request, so the tips bar
     * reflects connectivity while that request runs.
     */
    private void initPageData() {
        isFirstPage = true;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                messageType = bundle.getInt(EXTRA_MESSAGE_TYPE);
                if (messageType == TYPE_PRAISE) {
                    messageTitle = getString(R.string.message_praise_text);
                } else if (messageType == TYPE_AT) {
                    messageTitle = getString(R.string.message_dynamic_at_text);
                } else if (messageType == TYPE_REPLY) {
                    messageTitle = getString(R.string.message_reply_text);
                } else {
                    messageTitle = getString(R.string.message_system_text);
                }

            }
        }
        setTitleText(messageTitle);
        checkNetwork();
        registerNetworkReceiver();
        loadMessages();
    }

    public int getMessageType(){
        return messageType;
    }

    /**
     * When the network is unavailable, the bar grows from 0 to dp_34 over ANIMATION_DURATION.
     * Otherwise the bar is set GONE and a zero-length collapse also sets its height to 0.
     */
    private void checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DebugLog.error(TAG, "message error: network unavailable");
            showNetworkTips(ANIMATION_DURATION);
        } else {
            networkTipsView.setVisibility(View.GONE);
            hideNetworkTips(0);
        }
    }

    /**
     * The receiver listens for CONNECTIVITY_ACTION broadcasts and is unregistered in onDestroy.
     */
    private void registerNetworkReceiver() {
        networkChangeReceiver = new NetworkChangeReceiver();
        // A connected network hides the tips and a lost one shows them, both over
        // ANIMATION_DURATION.
        networkChangeReceiver.setListener(new TwoStepCallback() {
            @Override
            public void onNetworkAvailable() {
                hideNetworkTips(ANIMATION_DURATION);
            }

            @Override
            public void onNetworkUnavailable() {
                showNetworkTips(ANIMATION_DURATION);
            }
        });
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * The bar always animates from the full dp_34 height down to 0, whatever height it has when
     * this is called.
     */
    private void hideNetworkTips(int duration) {
        int startHeight = (int) getResources().getDimension(R.dimen.dp_34);
        int endHeight = 0;
        animateHeight(networkTipsView, startHeight, endHeight, duration);
    }

    /**
     * The bar is made VISIBLE before it grows, because a GONE view would not show during the
     * animation.
     */
    private void showNetworkTips(int duration) {
        networkTipsView.setVisibility(View.VISIBLE);

        int startHeight = 0;
        int endHeight = (int) getResources().getDimension(R.dimen.dp_34);
        animateHeight(networkTipsView, startHeight, endHeight, duration);
    }

    /**
     * The view's layout params are cast to LinearLayout.LayoutParams, so its parent must be a
     * LinearLayout. Each animation frame writes the new height and requests layout. When the
     * target is 0, the end listener sets the view GONE so it takes no space.
     */
    private void animateHeight(final View view, int startHeight, final int endHeight, int animDuration) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.height = animatedValue;
                view.setLayoutParams(layoutParams);
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (endHeight == 0) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Only the first page shows the full-screen loading view; later pages rely on the footer. The
     * businessType strings are comma-separated codes, and the same codes are branched on in
     * itemClickListener. For example, praise sends "30,31,50", and clicks on those rows go to the
     * review, dynamic and post branches.
     */
    private void loadMessages() {
        if (isFirstPage) {
            showLoading();
        }
        final GetMessageListByTypeParam param = new GetMessageListByTypeParam();
        if (messageType == TYPE_PRAISE) {
            param.businessType = "30,31,50";
        } else if (messageType == TYPE_REPLY) {
            param.businessType = "20,60";
        } else if (messageType == TYPE_AT) {
            param.businessType = "40"; // 40: @
        } else {
            param.businessType = "70,11,12";
        }
        // maxId is null for the first page and 0 on the first load-more. After that it is the
        // first id of the previous non-empty page.
        param.maxId = maxId;
        param.currentPage = currentPage;
        param.pageSize = pageSize;

        MessageApi.getMessageListByType(new HttpResponseListener<GetCommontMessageListResult>(GetCommontMessageListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleResult((GetCommontMessageListResult) result);
            }

            public void handleResult(final GetCommontMessageListResult result) {
                // The callback can arrive after the activity is destroyed; returning here keeps it
                // from touching views that are gone.
                if (ActivityUtils.isActivityDestroyed(MessageCommentReplyActivity.this)) {
                    return;
                }

                // A missing body ends the first page with the empty view, or ends the load-more
                // footer so the same page can be asked for again.
                if (null == result || null == result.dataJson) {
                    if (isFirstPage) {
                        isFirstPage = false;
                        hideLoading();
                        showEmptyView();
                    } else {
                        currentPage = currentPage - 1;
                        refreshLayout.finishLoadMore(false, noMoreData);
                    }
                    return;
                }
                // totalCount is stored before parsing, so showMessages can compare loadedCount
                // against the value from this same response.
                totalCount = result.dataJson.totalCount;
                // Parsing runs on the thread pool, and the result is posted back with
                // runOnUiThread, because showMessages changes views and the list shared with the
                // adapter.
                QueueThreadPool.execute(new Runnable() {
                    @Override
                    public void run() { // 将耗时的解析操作放到异步线程中
                        // This local list shadows the field of the same name; it holds only the
                        // page just parsed.
                        final List<GetCommontMessageList.GetCommontMessage> messages = GetCommontMessageList.parseNoticesData(result.dataJson.list);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessages(messages);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (ActivityUtils.isActivityDestroyed(MessageCommentReplyActivity.this)) {
                    return;
                }

                DebugLog.info(TAG, "result: " + result.toString());
                ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
                // A first-page failure shows the error view with a reload action and leaves
                // first-page mode. A load-more failure only ends the footer.
                if (isFirstPage) {
                    hideLoading();
                    showErrorView();
                    isFirstPage = false;
                } else {
                    if (null == maxId) {
                        refreshLayout.finishLoadMore(false, false);
                        showErrorView();
                    } else {
                        // A failed load-more sets maxId back to the backup taken in showMessages
                        // and lowers currentPage by one. It also clears noMoreData, so the footer
                        // lets the same page be requested again.
                        if (null != maxId) {
                            adapter.notifyDataSetChanged();
                            maxId = previousMaxId;
                            currentPage = currentPage - 1;
                            noMoreData = false;
                            refreshLayout.finishLoadMore(false, noMoreData);
                        }
                    }
                }
            }
        }), this, param);
    }

    /**
     * On the first page, a non-empty result replaces the list; an empty one shows the empty view.
     * A later page with maxId still null is handled the same way. Otherwise the check comes before
     * appending. For example, with totalCount 25 and pageSize 10, pages 2 and 3 are appended,
     * taking loadedCount from 10 to 20 and then to 25. The next load-more finds 25 >= 25 and sets
     * noMoreData.
     */
    private void showMessages(List<GetCommontMessageList.GetCommontMessage> messages) {
        hideLoading();
        if (isFirstPage) {
            hideLoading();
            isFirstPage = false;
            if (messages != null && messages.size() > 0) {
                this.messages.clear();
                this.messages.addAll(messages);
                loadedCount = this.messages.size();
                adapter.setMessages(this.messages);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyView();
            }
        } else {
            if (null == maxId) {
                refreshLayout.finishLoadMore(false, false);
                noMoreData = false;
                refreshLayout.finishLoadMore(true, noMoreData);

                if (messages != null && messages.size() > 0) {
                    this.messages.clear();
                    this.messages.addAll(messages);
                    loadedCount = this.messages.size();
                    adapter.setMessages(this.messages);
                    adapter.notifyDataSetChanged();
                } else {
                    showEmptyView();
                }
            } else {
                if (loadedCount >= totalCount) { // 判断是否是最后一页
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                } else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);
                    this.messages.addAll(messages);
                    loadedCount = this.messages.size();
                    adapter.setMessages(this.messages);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // The backup is taken before maxId moves on. maxId changes only when the page had items,
        // so an empty page leaves it as it was.
        previousMaxId = maxId; // maxId的备份
        if (messages != null && messages.size() > 0) {
            maxId = messages.get(0).id;
        }
    }

    @Override
    public void onLoadMore() {
        if (null == maxId) {
            maxId = 0;
        }
        currentPage = currentPage + 1;
        loadMessages();
    }

    private void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    private void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    private void showEmptyView() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * The reload listener restarts in first-page mode with maxId null, so its result replaces the
     * list and the full-screen views are used again.
     */
    private void showErrorView() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(
                    R.mipmap.global_network_anomaly_image1,
                    getString(R.string.network_unavailable_click_page_for_reload));
            loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
                @Override
                public void onReLoad() {
                    isFirstPage = true;
                    maxId = null;
                    loadMessages();
                }
            });
        }
    }

    /**
     * position indexes messages. Types 20 and 30 open the review detail screen. A positive
     * to_comment.review_id opens that review as type 1; otherwise the root_comment_id, if
     * positive, or else the comment's own id is opened as type 2. For example, review_id 0 and
     * root_comment_id 88 give id "88" and type 2. A null bean on the other branches returns
     * without navigating, and unknown codes do nothing.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (messages.get(position).businessType == 20 || messages.get(position).businessType == 30) {
                BookReviewComment reviewComment = new BookReviewComment();
                if (messages.get(position).commontBean.to_comment.review_id > 0) {
                    reviewComment.id = String.valueOf(messages.get(position).commontBean.to_comment.review_id);
                    reviewComment.type = 1; // 书评
                } else {
                    if (messages.get(position).commontBean.to_comment.root_comment_id > 0) {
                        reviewComment.id = String.valueOf(messages.get(position).commontBean.to_comment.root_comment_id);
                    } else {
                        reviewComment.id = String.valueOf(messages.get(position).commontBean.to_comment.id);
                    }
                    reviewComment.type = 2; // 评论
                }
                reviewComment.bookId = messages.get(position).commontBean.to_comment.book_id;
                reviewComment.replies = messages.get(position).commontBean.to_comment.replies;
                BookReviewDetailActivity.start(
                        MessageCommentReplyActivity.this, reviewComment,
                        reviewComment.bookId, true, 0);
            } else if (messages.get(position).businessType == 31) { // 31: 动态点赞
                if (null == messages.get(position).dynamicBean) {
                    return;
                }
                GetCommontMessageList.DynamicBean dynamicBean = messages.get(position).dynamicBean;
                if (null == dynamicBean.diary) {
                    return;
                }
                PersonalSpaceActivity.startWithDynamicId(MessageCommentReplyActivity.this, dynamicBean.diary.id);
                StatReporter.reportEventPair(MessageCommentReplyActivity.this, "Click", "name", "dynamicPraise2");
            } else if (messages.get(position).businessType == 40) { // 40: @
                GetCommontMessageList.DynamicAtBean dynamicAtBean = messages.get(position).dynamicAtBean;
                if (null == dynamicAtBean) {
                    return;
                }
                UserSpaceActivity.start(MessageCommentReplyActivity.this, dynamicAtBean.from, dynamicAtBean.id);
                StatReporter.reportEventPair(MessageCommentReplyActivity.this, "Click", "name", "dynamicAt10");
            } else if (messages.get(position).businessType == 50 || messages.get(position).businessType == 60) {
                GetCommontMessageList.PostDataBean postDataBean = messages.get(position).postDataBean;
                if (null == postDataBean) {
                    return;
                }
                OpenWebViewActivity.startBbs(MessageCommentReplyActivity.this, postDataBean.url, true);
            } else if (messages.get(position).businessType == 70) {
                GetCommontMessageList.PostSystemBean postSystemBean = messages.get(position).postSystemBean;
                if (null == postSystemBean) {
                    return;
                }
                OpenWebViewActivity.startBbs(MessageCommentReplyActivity.this, postSystemBean.url, true);
            } else if (messages.get(position).businessType == 11) {
                RecommendFriendListActivity.start(MessageCommentReplyActivity.this);
            } else if (messages.get(position).businessType == 12) {
                ActivityUtils.startActivity(MessageCommentReplyActivity.this, MyRoseListActivity.class);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is null if initViews never ran, so unregistering is skipped in that case.
        // It is unregistered before super.onDestroy.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        super.onDestroy();
    }
}
