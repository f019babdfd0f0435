/*
 * Shows the user's consumption records page by page from WalletRecordApi, using a page number
 * instead of a time cursor. loadRecords sets currentPage to 1 for a full load, or advances it by
 * one for a load-more, and sends it with PAGE_SIZE. The callback turns the reply into a Message
 * for the handler, which updates records, the adapter and the RefreshLayout footer. Every error
 * message steps currentPage back, so the next attempt asks for the same page again.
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
import com.zaldeto.reader.me.adapter.ConsumeRecordAdapter;
import com.zaldeto.reader.me.api.WalletRecordApi;
import com.zaldeto.reader.me.mapping.GetConsumeRecord;
import com.zaldeto.reader.me.mapping.GetConsumeRecordParam;
import com.zaldeto.reader.me.mapping.GetConsumeRecordResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 *
 */
public class ConsumeRecordFragment extends Fragment {
    /**
     * Shows the loading, empty and network-error states. It is null when the layout lacks the
     * view, so every helper checks it first.
     */
    private LoadingStatusView loadingStatusView = null;
    private RefreshLayout refreshLayout = null;
    private ConsumeRecordAdapter adapter = null;
    /**
     * Number of the page most recently requested, counting from 1. It is 0 only before the first
     * request or after the first page fails.
     */
    private int currentPage = 0;
    /**
     * Holds the rows collected so far; in this class only its size is read.
     */
    private ArrayList<GetConsumeRecord> records = null;

    private static final int PAGE_SIZE = 45;

    private static final int MSG_REFRESH_OK = 0;
    private static final int MSG_REFRESH_ERROR = 1;
    private static final int MSG_LOAD_MORE_OK = 2;
    private static final int MSG_LOAD_MORE_ERROR = 3;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //不使用缓存
        View view = inflater.inflate(R.layout.fragment_consume_record, container, false);

        loadingStatusView = (LoadingStatusView)view.findViewById(R.id.loading_status_view);
        if (loadingStatusView != null) {
            loadingStatusView.setReLoadListener(reloadListener);
        }

        refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshlayout);
        if (refreshLayout != null) {
            adapter = new ConsumeRecordAdapter(getActivity());
            refreshLayout.setAdapter(adapter);
            refreshLayout.setOnLoadMoreListener(loadMoreListener);
        }

        // Each new view starts with a full load, so the page number restarts at 1.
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
            loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
        }
    }

    private void showEmpty() {
        if (loadingStatusView != null) {
            loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and messages run
     * there in the order sent. msg.obj carries the page list for the OK codes and the error text
     * for the error codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_OK:
                case MSG_LOAD_MORE_OK:
                {
                    List<GetConsumeRecord> pay_list = (List<GetConsumeRecord>)msg.obj;
                    boolean noMoreData = false;
                    // A non-empty page is merged: a refresh replaces records, and a load-more
                    // appends to it.
                    if (pay_list != null && pay_list.size() > 0) {

                        if (records == null) {
                            records = new ArrayList<GetConsumeRecord>();
                        }
                        if (msg.what == MSG_REFRESH_OK) {
                            records.clear();
                        }
                        records.addAll(pay_list);

                        if (adapter != null) {
                            if (msg.what == MSG_REFRESH_OK) {
                                adapter.addRecords(pay_list,true);
                            } else {
                                adapter.addRecords(pay_list,false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty page still counts as success, so currentPage stays on the page
                        // that returned nothing.
                        if (msg.what == MSG_REFRESH_OK) {
                            showEmpty();
                        } else {
                            noMoreData = true;
                        }
                    }

                    if (refreshLayout != null) {
                        if (noMoreData) {
                            // The "list full" footer text is used only when more than 10 rows have
                            // been collected; with 10 or fewer, the footer text is empty.
                            if (records != null && records.size() > 10) {
                                refreshLayout.setLoadmoreFullText(getString(R.string.refreshlayout_loadmore_full));
                            } else {
                                refreshLayout.setLoadmoreFullText("");
                            }
                        }
                        // This is reached for both refreshes and load-mores; noMoreData is true
                        // only for an empty load-more page.
                        refreshLayout.finishLoadMore(true,noMoreData);
                    }
                }
                    break;

                case MSG_REFRESH_ERROR:
                case MSG_LOAD_MORE_ERROR:
                {
                    String message = (String)msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(getActivity(),message);
                    }

                    // A failed refresh shows the reload status, whose tap runs reloadListener; a
                    // failed load-more ends the footer as failed.
                    if (msg.what == MSG_REFRESH_ERROR) {
                        showNetworkError();
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore(false,false);
                        }
                    }

                    // Example: after pages 1 to 3 have loaded, a load-more asks for page 4 and
                    // fails, so currentPage goes back to 3 and the next load-more asks for page 4
                    // again. A failed first page goes from 1 to 0.
                    currentPage --;
                }
                    break;
            }
        }
    };

    private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {
        @Override
        public void onReLoad() {
            // Retrying from the reload status restarts at page 1.
            loadRecords(false);
        }
    };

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

        // A full load sets the page number to 0 here, and the increment below makes it 1.
        if (!loadmore) {
            currentPage = 0;
            showLoading();
        }

        // The increment happens before the request, so currentPage already names the page in
        // flight.
        currentPage ++;

        GetConsumeRecordParam param = new GetConsumeRecordParam();
        param.currentPage = currentPage;
        param.pageSize = PAGE_SIZE;
        WalletRecordApi.getConsumeRecord(new HttpResponseListener<GetConsumeRecordResult>(GetConsumeRecordResult.class,new HttpResponseListener.ResponseCallback(){

            @Override
            public void onSuccessResponse(Object response) {
                handleResult((GetConsumeRecordResult) response);
            }

            public void handleResult(GetConsumeRecordResult result){

                // If the activity is finishing, the reply is dropped; no message is sent, so
                // currentPage is not stepped back.
                if (ActivityUtils.isActivityFinishing(getActivity())) {
                    return;
                }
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

                    // pay_list may be null or empty; the handler treats both as "no rows".
                    msg.obj = result.dataJson.pay_list;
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
