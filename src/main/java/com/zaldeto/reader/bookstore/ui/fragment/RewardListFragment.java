/*
 * Shows a book's reward list in a pull-to-refresh layout. The first page comes from the fragment
 * arguments, and further pages are fetched on load-more. Each load-more calls fetchRewardList,
 * whose network callback turns the outcome into a Message for the handler. The handler then
 * appends rewards to rewardList and the adapter, advances currentPage and ends the load-more
 * animation. rewardList, currentPage and adapter are shared between the handler and the setup
 * code, and onCreateView must build the adapter before loadArguments fills it.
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
import com.zaldeto.reader.bookstore.adapter.RewardListAdapter;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardList;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardListParam;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏列表界面
 */
public class RewardListFragment extends Fragment {
    /**
     * Argument keys read by loadArguments: the book id sent with every request, and the parcelable
     * list shown as the first page.
     */
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_REWARD_LIST = "rewardListList";

    private static final int MSG_DATA = 0;
    private static final int MSG_ERROR = 1;
    /**
     * Sent as pageSize on every load-more request.
     */
    private static final int PAGE_SIZE = 45;
    private RefreshLayout refreshLayout = null;
    private String bookId = null; // 书籍id
    /**
     * Page 1 comes in through the arguments, so this starts at 1. Each load-more asks for the
     * page after it, and it advances only when that page arrives with rewards.
     */
    private int currentPage = 1;
    private RewardListAdapter adapter = null;
    /**
     * Every reward shown so far, starting with the argument list; its size decides which
     * no-more-data text is shown.
     */
    private ArrayList<RewardList> rewardList = null;

    /**
     * Receives results from the network callbacks, so list and layout updates run on the thread
     * whose Looper this Handler was bound to when the fragment was built.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA:// 请求数据成功
                    boolean noMoreData = false;
                    List<RewardList> list = (List<RewardList>) msg.obj;
                    // A null or empty page counts as the end of the data. Only a non-empty page is
                    // kept and advances currentPage: for example, 45 rewards for page 2 move it
                    // from 1 to 2, so the next request asks for page 3.
                    if (list != null && list.size() > 0) {
                        // Created here when the arguments held no list.
                        if (rewardList == null) {
                            rewardList = new ArrayList<RewardList>();
                        }
                        rewardList.addAll(list);
                        currentPage++;
                        if (adapter != null) {
                            adapter.addRewards(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        noMoreData = true;
                    }
                    if (refreshLayout != null) {
                        if (noMoreData) {
                            // With 16 or more rewards loaded, the end-of-list text is shown; with
                            // 15 or fewer, it is blanked.
                            if (rewardList != null && rewardList.size() > 15) {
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
                    // currentPage is left unchanged here, so the next load-more asks for the same
                    // page again.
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
            fetchRewardList();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reward_list, container, false);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshlayout);
        if (refreshLayout != null) {
            // The adapter exists only when the layout holds the refresh view; without it,
            // loadArguments sets the fields but shows nothing.
            adapter = new RewardListAdapter(getActivity());
            refreshLayout.setAdapter(adapter);
            refreshLayout.setOnLoadMoreListener(loadMoreListener);
        }
        // Must follow the adapter setup, or the argument rewards would not reach the adapter.
        loadArguments();
        return rootView;
    }

    /**
     * 加载页面参数
     */
    private void loadArguments() {
        // Without arguments, bookId stays null and rewardList stays empty until a load-more
        // returns data.
        Bundle b = getArguments();
        if (b != null) {
            bookId = b.getString(KEY_BOOK_ID);
            rewardList = b.getParcelableArrayList(KEY_REWARD_LIST);
            if (adapter != null) {
                adapter.addRewards(rewardList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 请求打赏列表
     */
    private void fetchRewardList(){
        // Requests the next page; the page number moves on only when that page is received.
        RewardListParam param = new RewardListParam();
        param.bookId = bookId;
        param.currentPage = currentPage + 1;
        param.pageSize = PAGE_SIZE;
        BookstoreApi.getRewardList(new HttpResponseListener<RewardListResult>(RewardListResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object obj) {
                handleSuccess((RewardListResult) obj);
            }

            public void handleSuccess(RewardListResult result) {
                FragmentActivity activity = getActivity();
                // Results that arrive after the fragment has lost its activity, or while that
                // activity is finishing, are dropped without sending a message.
                if (handler != null && activity != null && !activity.isFinishing()) {
                    Message msg = handler.obtainMessage();
                    // A response without dataJson is reported as a data format error. A dataJson
                    // whose list is null is still passed on as data and read as the end of the
                    // list.
                    if (result != null && result.dataJson != null) {
                        msg.what = MSG_DATA;
                        msg.obj = result.dataJson.list;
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
                    // but the load-more still ends as failed.
                    msg.obj = failedResult.getReason();
                    handler.sendMessage(msg);
                }
            }
        }), getActivity(), param);
    }
}
