/*
 * Shows the books of one ranking, identified by an id passed at launch, and opens a book's detail
 * page when a row is tapped. The network callbacks hide the loading view and turn the outcome into
 * a Message for handler. The handler then fills the adapter, shows an empty view, or toasts the
 * error and shows a reload view. Tapping the reload view sends the same request again.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.content.Context;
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
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.discover.adapter.RankBookAdapter2;
import com.zaldeto.reader.discover.api.DiscoverApi;
import com.zaldeto.reader.discover.mapping.discover.RankBook;
import com.zaldeto.reader.discover.mapping.discover.RankBookParam;
import com.zaldeto.reader.discover.mapping.discover.RankBookResult;
import com.zaldeto.reader.discover.mapping.discover.RankBookWrap;

import java.util.ArrayList;

public class RecommendRankActivity extends BaseToolbarFragmentActivity {

    /**
     * Message codes passed from the response callbacks to handler.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;

    private LoadingStatusView loadingStatusView = null;
    private RefreshLayout refreshLayout = null;
    private RankBookAdapter2 rankAdapter = null;
    /**
     * The same list object given to the adapter, so click positions index the rows on screen.
     */
    private ArrayList<RankBook> books = null;
    private String title = null;
    private String rankId = null;
    private boolean showNumber;

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_RANK_ID = "rank_id";
    private static final String EXTRA_SHOW_NUMBER = "is_show_number";

    /**
     * @param context    : context to start from
     * @param title      : title to display in title-bar
     * @param rankId     : the ID of current Rank
     * @param showNumber : true for ListAdapter display item number
     */
    public static void start(Context context, String title, String rankId, boolean showNumber) {
        if (context == null || TextUtils.isEmpty(title)) {
            return;
        }

        Intent intent = new Intent(context, RecommendRankActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_RANK_ID, rankId);
        bundle.putBoolean(EXTRA_SHOW_NUMBER, showNumber);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before setTitleText because the title comes from them. Reading them also
        // starts the first request.
        loadIntentExtras();
        setTitleText(title);
    }

    @Override
    public void initViews() {
        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        if (loadingStatusView != null) {
            loadingStatusView.setReLoadListener(reloadListener);
        }

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
        if (refreshLayout != null) {
            rankAdapter = new RankBookAdapter2(this, showNumber);
            rankAdapter.setListener(itemClickListener);
            refreshLayout.setAdapter(rankAdapter);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recommend_rank;
    }

    @Override
    protected boolean isMessageEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingStatusView = null;
        refreshLayout = null;
        rankAdapter = null;
        if (books != null) {
            books.clear();
            books = null;
        }
        System.gc();
    }

    /**
     * The request starts only when the intent carries extras; without them, title stays null and
     * no load begins.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                title = bundle.getString(EXTRA_TITLE);
                rankId = bundle.getString(EXTRA_RANK_ID);
                showNumber = bundle.getBoolean(EXTRA_SHOW_NUMBER);
                loadRankBooks();
            }
        }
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

    private void showNetworkError() {
        if (loadingStatusView != null) {
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
        }

    }

    private void showNoData() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }

    }

    /**
     * Each call, including a reload, shows the loading view and sends a new request for rankId.
     */
    private void loadRankBooks() {

        showLoading();

        RankBookParam params = new RankBookParam();
        params.id = rankId;

        HttpResponseListener resultListener = new HttpResponseListener<RankBookResult>(RankBookResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object response) {
                handleSuccess((RankBookResult) response);
            }

            public void handleSuccess(RankBookResult result) {
                // Drops the result once the page is finishing or the handler is gone.
                if (handler == null || isFinishing()) {
                    return;
                }

                hideLoading();

                Message msg = handler.obtainMessage();
                // A null result or a missing dataJson counts as an error, and the data-format
                // message becomes the toast text.
                if (result != null && result.dataJson != null) {
                    msg.what = MSG_SUCCESS;
                    msg.obj = result.dataJson;
                } else {
                    msg.what = MSG_ERROR;
                    msg.obj = getString(R.string.http_connect_data_format_error);
                }

                handler.sendMessage(msg);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (handler == null || isFinishing()) {
                    return;
                }

                hideLoading();
                Message msg = handler.obtainMessage();
                msg.what = MSG_ERROR;
                // Falls back to the data-format message when no failure result is given.
                msg.obj = result != null ? result.getReason() : getString(R.string.http_connect_data_format_error);
                handler.sendMessage(msg);
            }
        });

        DiscoverApi.requestRankBooks(resultListener, this, params);
    }

    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {
        @Override
        public void onReLoad() {
            // reload the books of the rank
            loadRankBooks();
        }
    };

    /**
     * Created with the no-argument constructor during construction on the main thread, so its
     * messages are handled there, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    // dataJson must be a RankBookWrap here. A null wrapper or an empty list shows
                    // the empty view and leaves books unchanged.
                    RankBookWrap result = (RankBookWrap) msg.obj;

                    if (result == null) {
                        showNoData();
                    } else if (result.list == null || result.list.size() == 0) {
                        showNoData();
                    } else {
                        books = (ArrayList<RankBook>) result.list;
                        if (rankAdapter != null) {
                            rankAdapter.setBooks(books);
                            rankAdapter.notifyDataSetChanged();
                        }
                    }

                    break;

                case MSG_ERROR:
                    String errorInfo = (String) msg.obj;
                    ToastUtils.showToast(RecommendRankActivity.this, errorInfo);
                    // Every error, including a bad response format, ends in the reload view.
                    showNetworkError();
                    break;
            }
        }

    };


    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Ignores positions outside the current list, and does nothing while no list has
            // loaded.
            if (books != null && books.size() > position && position >= 0) {
                RankBook book = books.get(position);
                if (book != null) {
                    // The detail page gets the book id and a source built from a fixed code and
                    // this rank id.
                    BookDetailActivity.start(RecommendRankActivity.this, book.id, new BookDetailSource(16, rankId));
                }

            }
        }
    };
}
