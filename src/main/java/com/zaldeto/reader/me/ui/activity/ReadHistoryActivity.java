/*
 * Shows the user's reading history as a paged list read from BrowseHistoryDAO, with deletion of
 * one item on long press and a clear-all action on the toolbar subtitle. Database calls run on
 * QueueThreadPool, and each outcome is posted to messageHandler as a TYPE_QUERY, TYPE_DELETE_BY_ID
 * or TYPE_DELETE_ALL message, so the list and views change on the thread that owns the handler.
 * loadPage queries the page given by pageIndex and pageSize. onHistoryLoaded then merges it into
 * items according to firstLoad and pageIndex. Load-more increments pageIndex, while both kinds of
 * deletion set it back to 1 and reload. onDestroy closes the DAO and cancels the pending query.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.BookItemAdapter;
import com.zaldeto.reader.me.cachedb.BrowseHistoryBean;
import com.zaldeto.reader.me.cachedb.BrowseHistoryDAO;

import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 阅读历史
 * </pre>
 */
public class ReadHistoryActivity  extends BaseToolbarFragmentActivity implements RefreshLayout.OnLoadMoreListener, VerticalRecyclerView.OnItemClickListener, VerticalRecyclerView.OnItemLongClickListener {

    /**
     * Values of Message.what that messageHandler switches on.
     */
    public static final int TYPE_QUERY =1;
    public static final int TYPE_DELETE_BY_ID =2;
    public static final int TYPE_DELETE_ALL =3;

    private TextView subtitleView;
    private RefreshLayout refreshLayout;
    private BookItemAdapter adapter;
    private LoadingStatusView loadingStatusView;

    private BrowseHistoryDAO historyDao;
    /**
     * The same list instance is given to the adapter and passed again through setBooks. It is
     * changed only inside messageHandler callbacks.
     */
    private List<BrowseHistoryBean> items = new ArrayList<BrowseHistoryBean>();

    /**
     * noMoreData is passed to finishLoadMore. firstLoad decides whether the spinner shows and how
     * the first result is applied. totalCount is counted once in loadInitialData and lowered on
     * each single deletion. loadedCount mirrors items.size() and is compared with totalCount to
     * stop paging.
     */
    private boolean noMoreData = false;
    private boolean firstLoad = true;
    private int pageIndex = 1;
    private int pageSize = 10;
    private int totalCount = 0;
    private int loadedCount = 0;
    /**
     * Keeps the latest query so that the next loadPage or onDestroy can unsubscribe it.
     */
    private Subscription pendingRequest = null;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so the
     * worker results below are handled on the UI thread, where the adapter and views may be
     * touched.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case TYPE_QUERY:
                    try {
                        // An unchecked cast. Any exception here is only logged, and the list stays
                        // as it was.
                        List<BrowseHistoryBean> list = (List<BrowseHistoryBean>) msg.obj;
                        onHistoryLoaded(list);
                    } catch (Exception e) {
                        DebugLog.info(TAG, "TYPE_QUERY :" + e.toString());
                    }
                    break;
                case TYPE_DELETE_BY_ID:
                    try {
                        BrowseHistoryBean item = (BrowseHistoryBean) msg.obj;
                        // The bean posted by deleteHistoryItem is the same instance taken from
                        // items in onItemLongClick, so remove finds it even if BrowseHistoryBean
                        // relies on identity equality.
                        items.remove(item);
                        totalCount--;
                        loadedCount = items.size();
                        adapter.setBooks(items);
                        adapter.notifyDataSetChanged();
                        ToastUtils.showToast(ZaldeToApplication.getInstance(),getResources().getString(R.string.read_history_clear_success));
                        // Later pages shift after a deletion, so paging restarts from page 1.
                        pageIndex = 1;
                        loadPage();
                    }catch (Exception e) {
                        DebugLog.info(TAG, "TYPE_DELETE_BY_ID :" +e.toString());
                    }
                    break;
                case TYPE_DELETE_ALL:
                    try {
                        // The page-1 reload that follows finds no rows, and onHistoryLoaded shows
                        // the empty status.
                        ToastUtils.showToast(ZaldeToApplication.getInstance(),getResources().getString(R.string.read_history_clear_success));
                        pageIndex = 1;
                        loadPage();
                    } catch (Exception e) {
                        DebugLog.info(TAG, "TYPE_DELETE_ALL :" +e.toString());
                    }
                    break;

            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.read_history_tool_bar_title));
    }

    @Override
    public void initViews() {
        this.loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        this.refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        this.refreshLayout.setOnLoadMoreListener(this);
        this.refreshLayout.setOnItemLongClickListener(this);
        this.refreshLayout.setOnItemClickListener(this);
        this.refreshLayout.setPullRefreshEnable(false);

        this.adapter = new BookItemAdapter(this, items);
        refreshLayout.setAdapter(adapter);


        loadInitialData();
    }

    public void loadInitialData() {
        // The DAO is created here. The row count taken once up front decides when load-more stops.
        this.historyDao = new BrowseHistoryDAO(this);
        this.totalCount = this.historyDao.countAll();
        DebugLog.info(TAG,"mTotalCount:"+totalCount);
        firstLoad = true;
        loadPage();
    }
    public void clearAllHistory() {
        // Clears the table off the UI thread. A message is sent only on success, so a failed clear
        // shows nothing.
        QueueThreadPool.execute(new Runnable() {
            public void run() {
                final boolean success = historyDao.clear();

                if (success ) {
                    Message message = messageHandler.obtainMessage();
                    message.what=TYPE_DELETE_ALL;

                    messageHandler.sendMessage(message);

                }
            }
        });
    }

    public void deleteHistoryItem(final BrowseHistoryBean item) {
        if (item == null) return;

        QueueThreadPool.execute(new Runnable() {
            public void run() {
                // Only a successful delete posts TYPE_DELETE_BY_ID, carrying the bean so the
                // handler can remove it from items.
                final boolean success = historyDao.delete(item);
                if (success ) {
                    Message message = messageHandler.obtainMessage();
                    message.what=TYPE_DELETE_BY_ID;
                    message.obj=item;
                    messageHandler.sendMessage(message);

                }
            }
        });
    }


    public void loadPage() {
        // The spinner shows only on the first load. Later loads rely on the refresh layout's own
        // indicators.
        if (firstLoad) {
            showLoading();
        }
        QueueThreadPool.execute(new Runnable() {
            public void run() {
                // Cancelling the previous query keeps a page still being read from being delivered
                // after a newer request. A message that was already posted still arrives.
                if (pendingRequest != null) {
                    pendingRequest.unsubscribe();
                }
                // pageIndex and pageSize are read when the task runs, not when loadPage is called.
                // The callback may run on any thread, so the list goes through messageHandler.
                pendingRequest = historyDao.queryPage(pageIndex, pageSize)
                        .subscribe(new Action1<List<BrowseHistoryBean>>() {
                    public void call(final List<BrowseHistoryBean> historyList) {
                        DebugLog.info(TAG, "brosweHistoryList:" + historyList.toString());

                        Message message = messageHandler.obtainMessage();
                        message.what=TYPE_QUERY;
                        message.obj=historyList;

                        messageHandler.sendMessage(message);

                    }

                });
            }
        });
    }
    /**
     * Has three cases: the first load replaces the list, a reload of page 1 after a deletion
     * resets it, and a later page is appended.
     */
    public void onHistoryLoaded(List<BrowseHistoryBean> historyList) {
        hideLoading();
        if (firstLoad) {
            hideLoading();
            firstLoad = false;

            // An empty or null first page shows the empty status and leaves items empty.
            if (historyList != null && historyList.size() > 0) {
                items.clear();
                items.addAll(historyList);
                this.loadedCount = this.items.size();
                adapter.setBooks(items);
                adapter.notifyDataSetChanged();
            }
            else {
                showEmpty();
            }

        } else {
            // Reached after deleting history, which resets pageIndex to 1 while firstLoad is
            // already false.
            if (pageIndex == 1) {
                refreshLayout.finishRefresh();
                noMoreData = false;
                refreshLayout.finishLoadMore(true, noMoreData);

                if (historyList != null && historyList.size() > 0) {
                    items.clear();
                    items.addAll(historyList);
                    this.loadedCount = this.items.size();
                    adapter.setBooks(items);
                    adapter.notifyDataSetChanged();
                } else {
                    // No rows are left after a deletion, so the list is cleared and the empty
                    // status replaces it.
                    items.clear();
                    this.loadedCount = 0;
                    adapter.setBooks(items);
                    adapter.notifyDataSetChanged();
                    showEmpty();
                }

            } else {
                // Uses the count from before this page. With totalCount 25 and pageSize 10, pages
                // 2 and 3 append to reach 20 and then 25. Page 4 sees 25 >= 25, so its result is
                // dropped and noMoreData is set.
                if (loadedCount >= totalCount) {
                    noMoreData = true;
                    refreshLayout.finishLoadMore(true, noMoreData);
                }
                else {
                    noMoreData = false;
                    refreshLayout.finishLoadMore(true, noMoreData);

                    items.addAll(historyList);
                    this.loadedCount = this.items.size();

                    adapter.setBooks(items);
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onLoadMore() {
        // Page numbers start at 1, so the first load-more asks for page 2.
        pageIndex++;
        loadPage();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // An empty list returns early. The position itself is not range-checked here.
        if (items == null || items.size() == 0) {
            return;
        }
        BrowseHistoryBean bean = items.get(position);
        BookDetailSource bookDetailSourceDto = new BookDetailSource(10);
        // Opens the book's detail screen by its bid.
        BookDetailActivity.start(this,bean.bid,bookDetailSourceDto);
    }

    @Override
    public void onItemLongClick(View itemView, int position) {
        // Ignores positions outside items and null entries before building the dialog.
        if (items == null || items.size() <= position|| position < 0) {
            return;
        }
        final BrowseHistoryBean bean = items.get(position);
        if (bean ==null) {
            return;
        }
        // Confirming starts deleteHistoryItem for this bean; dismissing the dialog changes
        // nothing.
        CenterMessageDialog dialog = new CenterMessageDialog(ReadHistoryActivity.this);
        dialog.setTitle(R.string.read_history_is_wanna_clear);
        dialog.setMessage(getString(R.string.read_history_clear_book_name,bean.name));
        dialog.setConfirmButtonRes(R.string.confirm_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteHistoryItem(bean);
            }
        });
        dialog.show();
    }

    public void showLoading() {
        if (this.loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    public void hideLoading() {
        if (this.loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    public void showEmpty() {
        if (this.loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data,getString(R.string.no_data));
        }
    }

    @Override
    public void initData() {
        //设置副标题
        subtitleView = getSubTitleView();
        subtitleView.setText(getResources().getString(R.string.read_history_tool_bar_subtitle));
        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CenterMessageDialog dialog = new CenterMessageDialog(ReadHistoryActivity.this);
                dialog.setTitle(R.string.read_history_clear_dialog_title);
                dialog.setMessageRes(R.string.read_history_clear_dialog_message);
                dialog.setConfirmButtonRes(R.string.read_history_clear_dialog_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearAllHistory();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DAO and cancels any query still pending, so no new TYPE_QUERY is posted from
        // it.
        this.historyDao.close();
        if (this.pendingRequest != null) {
            this.pendingRequest.unsubscribe();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_read_history;
    }
}
