/*
 * Shows a paged list of rose purchase records fetched from WalletRecordApi, using a time cursor to
 * page. loadRecords builds the request from lastTime and PAGE_SIZE, and its callback only turns
 * the reply into a Message. The handler then applies that message to records, the adapter and the
 * RefreshLayout footer. A first load or a reload passes false and restarts at cursor 0, while
 * reaching the end of the list passes true and continues from the send_time of the last row
 * received. Failures show a toast and then either the reload status or a failed load-more footer.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.adapter.ConsumeRoseRecordAdapter;
import com.zaldeto.reader.me.api.WalletRecordApi;
import com.zaldeto.reader.me.mapping.GetBuyRoseRecord;
import com.zaldeto.reader.me.mapping.GetBuyRoseRecordParam;
import com.zaldeto.reader.me.mapping.GetBuyRoseRecordResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买玫瑰记录
 *
 */
public class BuyRoseRecordFragment extends Fragment {
    /**
     * Shows the loading, empty and network-error states. It is null when the layout lacks the
     * view, so every show/hide helper checks it first.
     */
    private LoadingStatusView loadingStatusView = null;
    private RefreshLayout refreshLayout = null;
    private ConsumeRoseRecordAdapter adapter = null;
    /**
     * Holds the rows received so far. It is created on the first non-empty page and cleared on
     * each successful refresh, and in this class it is only read to count rows when the list runs
     * out.
     */
    private ArrayList<GetBuyRoseRecord> records = null;
    /**
     * Paging cursor sent as param.lastTime: 0 asks for the newest page, otherwise it holds the
     * send_time of the last row already shown. It moves only on a non-empty page, so a failed or
     * empty load-more retries with the same value.
     */
    private long lastTime = 0;

    private static final int PAGE_SIZE = 45;

    /**
     * The callback picks one of these four codes from its loadmore flag and whether the reply was
     * usable; the handler branches on them.
     */
    private static final int MSG_REFRESH_OK = 0;
    private static final int MSG_REFRESH_ERROR = 1;
    private static final int MSG_LOAD_MORE_OK = 2;
    private static final int MSG_LOAD_MORE_ERROR = 3;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //不使用缓存
        View view = inflater.inflate(R.layout.fragment_buy_rose_record, container, false);

        loadingStatusView = (LoadingStatusView)view.findViewById(R.id.loading_status_view);
        if (loadingStatusView != null) {
            loadingStatusView.setReLoadListener(reloadListener);
        }

        refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshlayout);
        if (refreshLayout != null) {
            adapter = new ConsumeRoseRecordAdapter(getActivity());
            refreshLayout.setAdapter(adapter);
            refreshLayout.setOnLoadMoreListener(loadMoreListener);
        }

        // Each new view starts with a full load, which resets the cursor and shows the loading
        // status.
        loadRecords(false);

        return view;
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
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,getString(R.string.network_unavailable_click_page_for_reload));
        }
    }

    private void showEmpty() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data,getString(R.string.no_data));
        }
    }

    /**
     * Handler() with no looper argument binds to the looper of the thread that constructs the
     * fragment, so messages are handled on that thread in the order sent. msg.obj carries the page
     * list for the OK codes and the error text for the error codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_OK:
                case MSG_LOAD_MORE_OK:
                {
                    List<GetBuyRoseRecord> deals = (List<GetBuyRoseRecord>)msg.obj;
                    boolean noMoreData = false;
                    // A null or empty page counts as "no rows": on a refresh it means the empty
                    // state, and on a load-more it means the end of the list.
                    if (deals != null && deals.size() > 0) {

                        if (records == null) {
                            records = new ArrayList<GetBuyRoseRecord>();
                        }
                        if (msg.what == MSG_REFRESH_OK) {
                            records.clear();
                        }
                        records.addAll(deals);

                        // Example: if the last row of this page has send_time 1000, the next
                        // load-more sends lastTime 1000.
                        lastTime = deals.get(deals.size() - 1).send_time;

                        // The second argument to addRecords is true only for a refresh page.
                        if (adapter != null) {
                            if (msg.what == MSG_REFRESH_OK) {
                                adapter.addRecords(deals,true);
                            } else {
                                adapter.addRecords(deals,false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A refresh with no rows shows the empty status and leaves records and the
                        // adapter as they were.
                        if (msg.what == MSG_REFRESH_OK) {
                            showEmpty();
                        } else {
                            noMoreData = true;
                        }
                    }

                    if (refreshLayout != null) {
                        if (noMoreData) {
                            // The "list full" footer text is used only when more than 10 rows have
                            // been collected; for example, 8 rows followed by an empty load-more
                            // gives an empty footer text.
                            if (records != null && records.size() > 10) {
                                refreshLayout.setLoadmoreFullText(getString(R.string.refreshlayout_loadmore_full));
                            } else {
                                refreshLayout.setLoadmoreFullText("");
                            }
                        }
                        // noMoreData is false for every non-empty page.
                        refreshLayout.finishLoadMore(true,noMoreData);
                    }
                }
                break;

                case MSG_REFRESH_ERROR:
                case MSG_LOAD_MORE_ERROR:
                {
                    // The text is either the data-format error string or the server's failure
                    // reason; empty text skips the toast.
                    String message = (String)msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(getActivity(),message);
                    }

                    // A failed refresh shows the reload status, whose tap runs reloadListener; a
                    // failed load-more ends the footer as failed and keeps lastTime unchanged.
                    if (msg.what == MSG_REFRESH_ERROR) {
                        showNetworkError();
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore(false,false);
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Retrying from the reload status restarts from the newest page.
     */
    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {
        @Override
        public void onReLoad() {
            loadRecords(false);
        }
    };

    /**
     * RefreshLayout calls this at the end of the list, and the request continues from lastTime.
     */
    private RefreshLayout.OnLoadMoreListener loadMoreListener = new RefreshLayout.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadRecords(true);
        }
    };

    /**
     * 加载数据
     */
    private void loadRecords(final boolean loadmore) {

        // Only a full load resets the cursor and shows the loading status; a load-more keeps both.
        if (!loadmore) {
            lastTime = 0;

            showLoading();
        }

        GetBuyRoseRecordParam param = new GetBuyRoseRecordParam();
        param.lastTime = lastTime;
        param.pageSize = PAGE_SIZE;
        WalletRecordApi.getBuyRoseRecord(new HttpResponseListener<GetBuyRoseRecordResult>(GetBuyRoseRecordResult.class,new HttpResponseListener.ResponseCallback(){

            @Override
            public void onSuccessResponse(Object response) {
                handleResult((GetBuyRoseRecordResult) response);
            }

            public void handleResult(GetBuyRoseRecordResult result){

                // If the activity is finishing, the reply is dropped and no message reaches the
                // handler.
                if (ActivityUtils.isActivityFinishing(getActivity())) {
                    return;
                }

                // Hides only what loadRecords showed, which happens only for a full load.
                if (!loadmore) {
                    hideLoading();
                }

                Message msg = handler.obtainMessage();
                // A reply without dataJson is reported as an error of the current mode, using the
                // data-format error text.
                if (result == null || result.dataJson == null) {
                    if (loadmore) {
                        msg.what = MSG_LOAD_MORE_ERROR;
                    } else {
                        msg.what = MSG_REFRESH_ERROR;
                    }
                    msg.obj = getString(R.string.http_connect_data_format_error);
                } else {
                    if (loadmore) {
                        msg.what = MSG_LOAD_MORE_OK;
                    } else {
                        msg.what = MSG_REFRESH_OK;
                    }

                    // deals may be null or empty; the handler treats both as "no rows".
                    msg.obj = result.dataJson.deals;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {

                if (ActivityUtils.isActivityFinishing(getActivity())) {
                    return;
                }

                if (!loadmore) {
                    hideLoading();
                }

                Message msg = handler.obtainMessage();
                if (loadmore) {
                    msg.what = MSG_LOAD_MORE_ERROR;
                } else {
                    msg.what = MSG_REFRESH_ERROR;
                }
                // The reason becomes the toast text in the handler.
                msg.obj = failedResult.getReason();

                handler.sendMessage(msg);
            }
        }),getActivity(),param);
    }
}
