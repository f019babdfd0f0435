/*
 * Shows a book's reward ranking in a pull-to-refresh layout. The first ranking page comes from the
 * fragment arguments, and more pages are fetched on load-more. fetchRewardRank advances page
 * before each request, and its network callback posts either the returned RewardRankWrap or an
 * error string to the handler. The handler appends new ranks to rankList and the adapter, or on
 * error steps page back so the same page is requested again. onCreateView builds the adapter
 * before loadArguments fills it with the first page.
 */
package com.zaldeto.reader.bookstore.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.adapter.RewardRankAdapter;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRank;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankResult;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRankWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏排行界面
 */
public class RewardRankFragment extends Fragment {
    /**
     * Argument keys read by loadArguments: the book id sent with every request, and the parcelable
     * ranking list shown first.
     */
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_REWARD_RANK_LIST = "rewardRankList";

    private static final int MSG_DATA = 0;
    private static final int MSG_ERROR = 1;
    /**
     * Sent as count on every load-more request.
     */
    private static final int PAGE_SIZE = 45;
    private RefreshLayout refreshLayout = null;
    private String bookId = null; // 书籍id
    private RewardRankAdapter adapter = null;
    /**
     * All ranks shown so far, seeded from the arguments; its size picks the no-more-data text.
     */
    private ArrayList<RewardRank> rankList = null;
    /**
     * Last page number asked for. It starts at 1, so the first load-more asks for page 2.
     */
    private int page = 1;

    /**
     * Receives results from the network callbacks, so list and layout updates run on the thread
     * whose Looper this Handler was bound to when the fragment was built.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA:// 请求数据成功
                    boolean noMoreData = false;
                    RewardRankWrap wrap = (RewardRankWrap) msg.obj;
                    // A null wrap or an empty rankList ends the data. page is not changed on
                    // success, because fetchRewardRank already advanced it.
                    if (wrap != null) {
                        List<RewardRank> list = wrap.rankList;
                        if (list != null && list.size() > 0) {
                            if (rankList == null) {
                                // Created here when the arguments held no list.
                                rankList = new ArrayList<RewardRank>();
                            }
                            rankList.addAll(list);
                            if (adapter != null) {
                                adapter.addRanks(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            noMoreData = true;
                        }
                    } else {
                        noMoreData = true;
                    }
                    if (refreshLayout != null) {
                        if (noMoreData) {
                            // With 16 or more ranks loaded, the end-of-list text is shown; with 15
                            // or fewer, it is blanked.
                            if (rankList != null && rankList.size() > 15) {
                                refreshLayout.setLoadmoreFullText(getString(R.string.refreshlayout_loadmore_full));
                            } else {
                                refreshLayout.setLoadmoreFullText("");
                            }
                        }
                        // Ends the load-more as successful and flags whether more pages remain.
                        refreshLayout.finishLoadMore(true, noMoreData);
                    }
                    break;
                case MSG_ERROR:// 请求数据错误
                    // The failed page is asked for again on the next load-more.
                    page--;
                    // Example: page is 2 while page 2 is loading. A failure brings it back to 1,
                    // so the next fetchRewardRank asks for 2 again.
                    String errorMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showToast(getActivity(), errorMsg);
                    }
                    if (refreshLayout != null) {
                        // Ends the load-more as failed without marking the end of the data.
                        refreshLayout.finishLoadMore(false, false);
                    }
                    break;
                default:break;
            }
        };
    };

    private RefreshLayout.OnLoadMoreListener loadMoreListener = new RefreshLayout.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            fetchRewardRank();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reward_rank, container, false);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshlayout);
        if (refreshLayout != null) {
            // The adapter exists only when the layout holds the refresh view; without it,
            // loadArguments sets the fields but shows nothing.
            adapter = new RewardRankAdapter(getActivity());
            refreshLayout.setAdapter(adapter);
            refreshLayout.setOnLoadMoreListener(loadMoreListener);
        }
        // Must follow the adapter setup, or the argument ranks would not reach the adapter.
        loadArguments();
        return rootView;
    }

    /**
     * 加载页面参数
     */
    private void loadArguments() {
        // Without arguments, bookId stays null and rankList stays empty until a load-more returns
        // data.
        Bundle b = getArguments();
        if (b != null) {
            bookId = b.getString(KEY_BOOK_ID);
            rankList = b.getParcelableArrayList(KEY_REWARD_RANK_LIST);
            if (adapter != null) {
                adapter.addRanks(rankList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 请求打赏排行
     */
    private void fetchRewardRank(){
        // Advanced before the request is built. MSG_ERROR steps it back when the request fails.
        page++;
        RewardRankParam param = new RewardRankParam();
        param.bookId = bookId;
        param.page = page;
        param.count = PAGE_SIZE;
        BookstoreApi.getRewardRank(new HttpResponseListener<RewardRankResult>(RewardRankResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {
                handleSuccess((RewardRankResult) obj);
            }

            public void handleSuccess(RewardRankResult result) {
                FragmentActivity activity = getActivity();
                // Results that arrive after the fragment has lost its activity, or while that
                // activity is finishing, are dropped without sending a message.
                if (handler != null && activity != null && !activity.isFinishing()) {
                    Message msg = handler.obtainMessage();
                    // A response without dataJson is reported as a format error and takes the
                    // MSG_ERROR path, which also steps page back.
                    if (result != null && result.dataJson != null) {
                        msg.what = MSG_DATA;
                        // The whole wrap is passed on; the handler reads its rankList and treats a
                        // null wrap as the end of the data.
                        msg.obj = result.dataJson;
                    } else {
                        msg.what = MSG_ERROR;
                        msg.obj = getString(R.string.http_connect_data_format_error);
                    }
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                FragmentActivity activity = getActivity();
                if (handler != null && activity != null && !activity.isFinishing()) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_ERROR;
                    // The failure reason becomes the toast text; an empty reason shows no toast,
                    // but page is still stepped back.
                    msg.obj = failedResult.getReason();
                    handler.sendMessage(msg);
                }
            }
        }), getActivity(), param);
    }

}
