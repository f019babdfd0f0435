/*
 * Lists the current user's posts with pull-to-refresh and load-more paging, backed by
 * SocialApi.getPersonPostList. Paging uses a time cursor: lastCreateTime holds the createTime of
 * the last listed post, or 0 for the first page. previousCreateTime keeps the earlier cursor so
 * that a failed refresh can restore it. Each successful page goes through a main-thread Handler to
 * handlePosts. handlePosts tells initial load, refresh and load-more apart using isInitLoad and
 * the cursor.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.mapping.post.PersonPost;
import com.zaldeto.reader.me.mapping.post.PersonPostListParam;
import com.zaldeto.reader.me.mapping.post.PersonPostListResult;
import com.zaldeto.reader.me.post.adapter.PostAdapter;
import com.zaldeto.reader.me.receiver.MyBroadcast;

import java.util.ArrayList;

public class PersonalPostActivity extends BaseToolbarFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadMoreListener {
	private static final int MSG_POSTS_LOADED = 1;
	private View emptyView;
	private RefreshLayout refreshLayout;
	private PostAdapter postAdapter;

	// 是否是第一次加载
	private boolean isInitLoad = true;
	/**
	 * Sent with every request as the number of posts per page.
	 */
	private int pageSize = 15;
	/**
	 * Paging cursor: the createTime of the last post in the list, or 0 to request from the start,
	 * as set by onRefresh and the reload paths.
	 */
	private long lastCreateTime;
	/**
	 * The cursor from before the latest request; a failed refresh copies it back into
	 * lastCreateTime.
	 */
	private long previousCreateTime;
	public ArrayList<PersonPost> posts;
	private LoadingStatusView loadingStatusView = null;
	private MyBroadcast deleteReceiver;
	private String userId;
	/**
	 * Total reported by the server in the last successful response, compared with loadedCount to
	 * detect the end.
	 */
	private int totalCount;
	private final String TAG = "PersonalPostActivity";
	// 是否已没有更多数据
	private boolean noMoreData = false;
	/**
	 * Number of posts held in the list. It is reset to the page length on a refresh or initial
	 * load and grows with each load-more page.
	 */
	private int loadedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getResources().getString(R.string.me_post_tool_bar_title);
		setTitle(title);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_personal_post;
	}

	@Override
	public void initViews() {
		loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
		if (loadingStatusView != null) {
			loadingStatusView.setReLoadListener(reloadListener);
		}
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshlayout);
		// The pull spinner's offsets are 40 and 80 dp, converted to pixels for this device.
		refreshLayout.setProgressViewOffset(true, DeviceUtils4.dipToPx(ZaldeToApplication.getAppContext(), 40), DeviceUtils4.dipToPx(ZaldeToApplication.getAppContext(), 80));
		postAdapter = new PostAdapter(PersonalPostActivity.this);
		postAdapter.setDisplayMode(1);
		refreshLayout.setAdapter(postAdapter);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(PersonalPostActivity.this);
		emptyView = LayoutInflater.from(PersonalPostActivity.this).inflate(R.layout.personal_post_no_data, null);

		if (emptyView != null) {
			emptyView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		}
		initPostList();
	}

	/**
	 * Resets to the initial-load state before the first request, so handlePosts treats the first
	 * response as a whole list rather than a next page.
	 */
	private void initPostList() {
		userId = UserDataStore.getInstance().getUserInfor().userId;
		isInitLoad = true;
		lastCreateTime = 0;
		registerDeleteReceiver();
		reloadPosts();
	}

	@Override
	public void initData() {

	}

	private LoadingStatusView.OnReLoadListener reloadListener = new LoadingStatusView.OnReLoadListener() {
		@Override
		public void onReLoad() {
			reloadPosts();
		}
	};

	/**
	 * Used for the first load and for the loading view's reload. It shows the loading state even
	 * when posts are already listed, which requestPosts alone does not.
	 */
	private void reloadPosts() {
		showLoading();
		requestPosts();
	}

	private void requestPosts() {
		// Only a first load with nothing listed shows the full-screen loading view; refresh and
		// load-more rely on the list's own indicators.
		if (isInitLoad && (posts == null || posts.size() == 0)) {
			showLoading();
		}

		PersonPostListParam param = new PersonPostListParam();
		param.qid = userId;
		// The cursor is sent as it stands: 0 after a refresh or reload, otherwise the last listed
		// post's createTime.
		param.lastCreateTime = lastCreateTime;
		param.pageSize = pageSize;
		DebugLog.debug(TAG, " lastCreateTime = " + lastCreateTime + "  pageSize =  " + pageSize);
		HttpResponseListener listener = new HttpResponseListener<PersonPostListResult>(PersonPostListResult.class, new HttpResponseListener.ResponseCallback() {
			@Override
			public void onSuccessResponse(Object result) {
				handlePostListResult((PersonPostListResult) result);
			}

			public void handlePostListResult(PersonPostListResult result) {
				// A response that arrives after the activity is destroyed is dropped before it
				// touches any view.
				if (ActivityUtils.isActivityDestroyed(PersonalPostActivity.this)) {
					return;
				}

				// A response without a body is ignored and changes no state.
				if (result == null || result.dataJson == null) {
					return;
				}

				DebugLog.debug(TAG, " onSuccess total= " + result.dataJson.total + "   result.dataJson = " + result.dataJson.list);
				ArrayList<PersonPost> data = result.dataJson.list;
				totalCount = result.dataJson.total;

				// The page travels to the handler as msg.obj and is applied in handleMessage, not
				// here.
				Message msg = handler.obtainMessage();
				msg.what = MSG_POSTS_LOADED;
				msg.obj = data;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailedResponse(HttpBaseFailedResult failedResult) {
				// Load-more failure keeps the current cursor and re-enables loading more.
				// First-load failure shows an error with reload when nothing is listed; if posts
				// exist, it shows them and sets the cursor to the last one. Refresh failure
				// restores the cursor and stops the spinner.
				if (!isFinishing()) {
					ToastUtils.showToast(ZaldeToApplication.getAppContext(), failedResult.getReason());
					if (!isInitLoad && lastCreateTime != 0) {
						if (lastCreateTime != 0) {
							postAdapter.notifyDataSetChanged();
							noMoreData = false;
							refreshLayout.finishLoadMore(false, noMoreData);
						}
					} else if (isInitLoad) {
						if (posts == null || posts.size() == 0) {
							hideLoading();
							showErrorWithReload();
						} else {
							hideLoading();
							postAdapter.setPosts(posts);
							postAdapter.notifyDataSetChanged();
							PersonPost lastPost = posts.get(posts.size() - 1);
							previousCreateTime = 0;
							lastCreateTime = lastPost.createTime;
							isInitLoad = false;
						}
					} else {
						lastCreateTime = previousCreateTime;
						refreshLayout.finishRefresh();
					}
				}
			}
		});
		SocialApi.getPersonPostList(listener, this, param);
	}

	/**
	 * Listens for the ACTION_DELETE_POST broadcast and switches to the empty state when the held
	 * list is already empty. The receiver is registered from initPostList and unregistered in
	 * onDestroy.
	 */
	private void registerDeleteReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_DELETE_POST");
		deleteReceiver = new MyBroadcast();
		deleteReceiver.setListener(new MyBroadcast.OnReceiveListener() {
			@Override
			public void onBroadcastReceived(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					if (posts != null && posts.size() == 0) {
						showEmptyState();
					}
				}
			}
		});
		registerReceiver(deleteReceiver, filter);
	}

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity and
	 * runs handlePosts there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 加载帖子之后返回
				case MSG_POSTS_LOADED:
					ArrayList<PersonPost> data = (ArrayList<com.zaldeto.reader.me.mapping.post.PersonPost>) msg.obj;
					handlePosts(data);
					break;
			}
		}
	};

	/**
	 * The parameter posts is the page just received, while this.posts is the full list given to
	 * the adapter. Load-more applies when the first load is done and the cursor is nonzero.
	 * Otherwise the page replaces the list, which covers both the initial load and a refresh.
	 */
	private void handlePosts(ArrayList<PersonPost> posts) {
		hideLoading();
		if (!isInitLoad && lastCreateTime != 0) {
			// 更多
			if (lastCreateTime != 0) {
				DebugLog.debug(TAG, " mLastCreateTime =  " + lastCreateTime + " mCurrentCount = " + loadedCount + "  mTotalCount = " + totalCount);
				// 没有更多数据
				if (loadedCount >= totalCount || posts == null) {
					noMoreData = true;
					refreshLayout.finishLoadMore(true, noMoreData);
				} else {
					noMoreData = false;
					refreshLayout.finishLoadMore(true, noMoreData);
					this.posts.addAll(posts);
					loadedCount += posts.size();
					postAdapter.setPosts(this.posts);
					postAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// 刷新和初始化
			if (posts != null && posts.size() > 0) {
				// The list is created on the first page that arrives and then reused, so the
				// adapter always holds the same instance.
				if (this.posts == null) {
					this.posts = new ArrayList<PersonPost>();
				}
				loadedCount = posts.size();
				this.posts.clear();
				this.posts.addAll(posts);
				postAdapter.setPosts(this.posts);
				postAdapter.notifyDataSetChanged();
			} else {
				// An empty first page or refresh clears the list, resets loadedCount and shows the
				// empty state.
				if (this.posts == null) {
					this.posts = new ArrayList<PersonPost>();
				}
				DebugLog.debug(TAG, "   mIsInitData = " + isInitLoad);
				this.posts.clear();
				loadedCount = 0;
				postAdapter.setPosts(this.posts);
				postAdapter.notifyDataSetChanged();
				showEmptyState();
			}
			// Only a refresh stops the pull spinner and re-enables load-more. The initial load
			// just clears the flag, so later responses count as refresh or load-more.
			if (isInitLoad) {
				isInitLoad = false;
			} else {
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore(true, false);
			}
		}
		// The cursor moves to the last post of this page, so a page ending at createTime 5000 sets
		// lastCreateTime to 5000. An empty page leaves the cursor as it was, but
		// previousCreateTime still takes the old value.
		previousCreateTime = lastCreateTime;
		if (posts != null && posts.size() > 0) {
			lastCreateTime = posts.get(posts.size() - 1).createTime;
		}
	}

	private void loadMorePosts() {
		// Without a network, load-more is finished as failed and no request is sent, and the
		// current noMoreData flag is kept.
		if (NetworkUtils.isNetworkAvailable(ZaldeToApplication.getAppContext())) {
			requestPosts();
		} else {
			refreshLayout.finishLoadMore(false, noMoreData);
		}
	}

	@Override
	public void onRefresh() {
		// Saves the cursor so that a failed refresh can restore it, then resets it to 0. Once the
		// first load is done, isInitLoad is false, so handlePosts treats the reply as a refresh.
		previousCreateTime = lastCreateTime;
		lastCreateTime = 0;
		requestPosts();
	}

	private void showEmptyState() {
		if (loadingStatusView != null) {
			loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
		}
	}

	private void showNetworkError() {
		if (loadingStatusView != null) {
			loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_try_again_later));
		}
	}

	public void showErrorWithReload() {
		if (loadingStatusView != null) {
			loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1, getString(R.string.network_unavailable_click_page_for_reload));
			// Replaces the reload listener set in initViews. This one resets to the initial-load
			// state and requests without calling showLoading, so the loading view appears only if
			// the list is still empty.
			loadingStatusView.setReLoadListener(new LoadingStatusView.OnReLoadListener() {
				@Override
				public void onReLoad() {
					isInitLoad = true;
					lastCreateTime = 0;
					requestPosts();
				}
			});
		}
	}

	private void showLoading() {
		if (loadingStatusView != null)
			loadingStatusView.showLoading();
	}

	private void hideLoading() {
		if (loadingStatusView != null)
			loadingStatusView.hide();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (deleteReceiver != null) {
			// Removes the receiver registered in registerDeleteReceiver.
			unregisterReceiver(deleteReceiver);
		}
		loadedCount = 0;
		lastCreateTime = 0;
		previousCreateTime = 0;
	}

	@Override
	public void onLoadMore() {
		loadMorePosts();
	}
}
