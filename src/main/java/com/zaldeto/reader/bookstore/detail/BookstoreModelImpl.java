/*
 * Backs the bookstore home screen by keeping a banner list and a recommendation feed in memory,
 * mirroring both into local database caches, and paging more items from the server and from the
 * cache. Cache reads on worker threads and HTTP responses reach the presenter callbacks only
 * through messages posted to a Handler, which merges results into the shared lists. A full refresh
 * runs a cache read, then the circle load, then a network fetch, and isRefreshing carries the
 * refresh state across these steps until the network result or failure clears it. Scrolling pages
 * through the cache by the timestamp of the last item, while a separate bottom loader appends
 * server pages of single-book items. The server page number is saved in SharedPreferences and
 * reset when the feed is empty or a new day, starting at 4 a.m., has begun.
 */
package com.zaldeto.reader.bookstore.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBanner;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBottomData;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBottomDataParam;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBottomDataResult;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBottomDataWrap;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreBottomWrap;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreDataParam;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreDataResult;
import com.zaldeto.reader.bookstore.mapping.bookstore.BookstoreDataWrap;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendBookData;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.circle.BookstoreCircleHelper;
import com.zaldeto.reader.bookstore.dao.BookstoreBannerDao;
import com.zaldeto.reader.bookstore.dao.RecommendDao;
import com.zaldeto.reader.bookstore.db.mapping.BookstoreBannerMapping;
import com.zaldeto.reader.bookstore.db.mapping.RecommendMapping;
import com.zaldeto.reader.bookstore.mvp.model.BookstoreModel;
import com.zaldeto.reader.bookstore.presenter.callback.BannerCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RecommendCallback;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.discover.mapping.discover.TopicListData.TopicData;
import com.zaldeto.reader.discover.ui.activity.CategoryBookActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverCategoryActivity;
import com.zaldeto.reader.discover.ui.activity.DiscoverRankActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 首页Model实现
 *
 */
public class BookstoreModelImpl implements BookstoreModel {

	private final static String LOG_TAG = "BookstoreModelImpl";

	// handler
	private final static int MSG_DATA_LOADED = 0;					// 数据加载成功
	private final static int MSG_LOAD_FAILED = 1;					// 数据加载失败
	private final static int MSG_CACHE_LOADED = 2;					// 缓存加载成功
	private final static int MSG_BOTTOM_LOADED = 3;					// 底部数据加载成功
	private final static int MSG_BOTTOM_FAILED = 4;					// 底部数据加载失败

	// 首页数据缓存
	private final static int BOTTOM_PAGE_SIZE = 6;					// 底部数据每页大小
	/**
	 * Used as the network request size after the first page and as the cache page size when
	 * scrolling; it is also the count above which a network result recomputes the page counter.
	 */
	private final static int PAGE_SIZE = 3;							// 缓存每页大小
	/**
	 * Evaluates to 9 (3 * 2 + 3). It is used for the first cache read of a refresh and for any
	 * server request whose page number is 1.
	 */
	private final static int FIRST_PAGE_SIZE = PAGE_SIZE *2 + 3;	// 第一分页大小
	/**
	 * Upper bound on stored recommendation rows. cacheRecommendList deletes the oldest rows before
	 * inserting whenever stored plus incoming rows would exceed it.
	 */
	private final static int MAX_CACHE_SIZE = 100;					// 推荐缓存上限
	/**
	 * Seven days in milliseconds, 604,800,000, which still fits in an int. Cached items whose
	 * currentTime is older than this are pruned before new items are written.
	 */
	private final static int CACHE_EXPIRE_MILLIS = 7 * 24 * 60 * 60 * 1000;	// 缓存过期时间
	private final static String PREFS_NAME = "RECOMMEND_LIST";		// SharedPreferences名字
	/**
	 * Key for the saved server page number. loadCurrentPage returns 1 when nothing has been
	 * written yet, while every reset stores 0.
	 */
	private final static String KEY_CURRENT_PAGE = "CURRENT_PAGE";	// 当前页码

	private Context context = null;									// 上下文
	private BannerCallback callback = null;								// presenter回调
	private RecommendCallback bottomCallback = null;					// 底部数据回调
	/**
	 * Set by loadBannersAndRecommend and carried across the cache read, circle load and network
	 * fetch. The handler reads it to choose between replacing and merging, and clears it when the
	 * network result or failure arrives.
	 */
	private boolean isRefreshing = false;							// 是否刷新操作

	// 数据
	private ArrayList<BookstoreBanner> banners = null;				// banner列表
	/**
	 * New network items are placed in front of this list, while cache pages and bottom-loader
	 * items are appended to it. loadMoreData pages the cache from the currentTime of its last
	 * element.
	 */
	private ArrayList<RecommendData> recommendDatas = null;			// 推荐列表
	/**
	 * Server page number, read from SharedPreferences at construction, incremented before each
	 * feed request and saved after every network result. It is reset to 0 on an empty feed or a
	 * new day.
	 */
	private int currentPage = 0;									// 当前页码
	/**
	 * Page counter for the bottom loader, incremented before each request and set back to 0 by a
	 * full refresh, so the first bottom request after a refresh asks for page 1.
	 */
	private int bottomPage = 0;										// 底部数据页码

	// 缓存
	private RecommendDao recommendCache = null;						// 推荐缓存
	private BookstoreBannerDao bannerCache = null;					// banner缓存
	/**
	 * Held by the worker-thread cache reads and by release, so a DAO cannot be closed and nulled
	 * while a read on it is still running.
	 */
	private final Object cacheLock = new Object();					// 缓存读取与关闭互斥
	/**
	 * Success and failure both lead to the same network fetch, so a failed circle load does not
	 * stop the recommendation refresh.
	 */
	private BookstoreCircleHelper.CircleCallback circleCallback = new BookstoreCircleHelper.CircleCallback() {
		@Override
		public void onSuccess() {
			onCircleLoaded();
		}

		@Override
		public void onFailure() {
			onCircleLoaded();
		}
	};

	// 消息处理
	private Handler handler = new Handler() {
		// Built with the no-argument constructor, so it is bound to the Looper of the thread that
		// constructs this model. Every presenter callback in this class is made from here, after
		// worker threads and HTTP listeners post their results.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_DATA_LOADED:
					// Handles a network page. Banners are replaced only when isBannerChanged says
					// so, and the new items are cached, given circle entries and a divider, then
					// merged with the current feed.
					BookstoreDataWrap dataWrap = (BookstoreDataWrap)msg.obj;
					ArrayList<BookstoreBanner> newBanners = null;
					ArrayList<RecommendData> newRecommends = null;
					if (dataWrap != null) {
						if (dataWrap.advertList != null)
							newBanners = (ArrayList<BookstoreBanner>)dataWrap.advertList;
						if (dataWrap.commendPage != null)
							newRecommends = (ArrayList<RecommendData>)dataWrap.commendPage;
					}

					// 检测Banner
					if (isBannerChanged(newBanners)) {
						banners = newBanners;
						updateBannerCache(newBanners);			// 更新banner缓存
					}

					// 变更当前页码
					if (newRecommends != null &&
							newRecommends.size() > PAGE_SIZE)
						currentPage = (int)Math.ceil(newRecommends.size() / (double)PAGE_SIZE);
					// When more than PAGE_SIZE items arrive, the page counter is recomputed from
					// the count, overriding the increment made before the request; for example, 9
					// items give ceil(9 / 3) = 3. The value is saved either way.
					saveCurrentPage(currentPage);				// 保存当前页码

					// 变更推荐内容
					String refreshMessage = null;
					String fetchMessage = "";
					// Writes the items to the database cache and returns them. It returns null
					// when the result is empty or the cache is already released, which sends
					// control to the no-data branch below.
					newRecommends = cacheRecommendList(newRecommends);
					if (newRecommends != null && newRecommends.size() > 0) {

						// 插入友圈条目
						BookstoreCircleHelper.getInstance().insertCircleItems(newRecommends);

						// 插入分割线
						RecommendData divider = insertDividerData(newRecommends);
						// A divider comes back only on a non-refresh fetch into a non-empty feed,
						// and it goes after the new items, so the merged feed reads new items,
						// then the divider, then the older items.
						if (divider != null)
							newRecommends.add(divider);

						// 更新用户提示
						int totalSpan = getTotalSpan(newRecommends);
						// Refresh path: the feed was already replaced by the cache contents and is
						// now appended to the new list itself, so the presenter receives the whole
						// merged feed. The span total above was taken before merging, so the toast
						// counts only the new items.
						if (isRefreshing) {
							isRefreshing = false;
							if (recommendDatas != null && recommendDatas.size() > 0)
								newRecommends.addAll(recommendDatas);
							recommendDatas = newRecommends;
						}
						else {
							// Pull path: the merged feed is built in a separate list, so
							// newRecommends still holds only the new items and the presenter
							// receives just those to prepend.
							ArrayList<RecommendData> recommendTmpList = new ArrayList<RecommendData>();
							recommendTmpList.addAll(newRecommends);
							if (recommendDatas != null && recommendDatas.size() > 0)
								recommendTmpList.addAll(recommendDatas);
							recommendDatas = recommendTmpList;
						}
						// 用户提示
						if (context != null)
							refreshMessage = context.getString(R.string.toast_refresh_recommend_datas_success,
									totalSpan);
					}
					else {
						// Nothing new arrived. A refresh hands the presenter the cached feed
						// loaded just before, while a pull gets null along with the no-data
						// message.
						if (isRefreshing) {
							isRefreshing = false;
							newRecommends = recommendDatas;
						}
						if (context != null) {
							fetchMessage = context.getString(R.string.toast_refresh_recommend_datas_no_datas);
						}
					}

					// 父级处理
					if (callback != null)
						callback.onLoaded(banners, newRecommends, fetchMessage, refreshMessage, hasData());
					break;

				case MSG_LOAD_FAILED:
					String failReason = (String)msg.obj;
					// During a refresh the cached feed is passed so the screen can still show it;
					// a failed pull passes null so nothing is added. The page counter is saved as
					// it stands.
					if (callback != null) {
						if (isRefreshing) {
							isRefreshing = false;
							callback.onFailed(banners, recommendDatas, failReason, hasData());
						}
						else {
							callback.onFailed(banners, null, failReason, hasData());
						}
					}

					// 保存当前页码
					saveCurrentPage(currentPage);
					break;

				case MSG_CACHE_LOADED:
					// 刷新状态
					if (isRefreshing) {
						// Refresh path: the cache contents replace the in-memory banners and feed,
						// with banners replaced even when the read returned null. The flow then
						// continues to the circle load and the network fetch, and isRefreshing
						// stays set for that fetch.
						BookstoreDataWrap cacheWrap = (BookstoreDataWrap)msg.obj;
						if (cacheWrap != null) {
							banners = (ArrayList<BookstoreBanner>)cacheWrap.advertList;
							if (cacheWrap.commendPage != null)
								recommendDatas = (ArrayList<RecommendData>)cacheWrap.commendPage;
						}

						// 注册监听
						loadCircleData();
						break;
					}

					// 加载更多数据
					BookstoreDataWrap moreWrap = (BookstoreDataWrap)msg.obj;
					// Load-more path: the cache page is appended to the feed and only that page
					// goes to the presenter. An empty page is still reported, with a null or empty
					// list.
					ArrayList<RecommendData> tmpList = null;
					if (moreWrap != null && moreWrap.commendPage != null)
						tmpList = (ArrayList<RecommendData>)moreWrap.commendPage;
					if (recommendDatas != null && tmpList != null && tmpList.size() > 0)
						recommendDatas.addAll(tmpList);

					if (callback != null)
						callback.onLoaded(banners, tmpList, null, null, hasData());
					break;

				case MSG_BOTTOM_LOADED:
					// Bottom page: server books become single-book feed items appended to the end
					// of the feed. An empty page produces the no-data message for the bottom
					// callback instead.
					ArrayList<RecommendData> bookList = null;
					BookstoreBottomWrap bottomWrap = (BookstoreBottomWrap)msg.obj;
					if (bottomWrap != null) {
						BookstoreBottomDataWrap commendPageWrap = bottomWrap.commendPage;
						if (commendPageWrap != null)
							bookList = convertBottomToRecommend((ArrayList<BookstoreBottomData>)commendPageWrap.list);
					}

					String bookTip = "";
					if (bookList != null && bookList.size() > 0) {
						// The list can be null here after release.
						if (recommendDatas == null)
							recommendDatas = new ArrayList<RecommendData>();
						recommendDatas.addAll(bookList);
					}
					else {
						if (context != null)
							bookTip =context.getString(R.string.toast_refresh_recommend_datas_no_datas);
					}
					if (bottomCallback != null)
						bottomCallback.onRecommendLoaded(bookList, bookTip);
					break;

				case MSG_BOTTOM_FAILED:
					String message = (String)msg.obj;
					if (bottomCallback != null)
						bottomCallback.onError(message);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * No data is read here; the DAOs are created and the saved page number is restored, which is 1
	 * if none was stored. Loading starts with loadBannersAndRecommend.
	 */
	public BookstoreModelImpl(Context context) {
		this.context = context;

		// 初始化数据
		recommendDatas = new ArrayList<>();
		recommendCache = new RecommendDao(context);
		bannerCache = new BookstoreBannerDao(context);
		currentPage = loadCurrentPage();
	}

	@Override
	public void loadBannersAndRecommend(BannerCallback callback) {

		// 刷新操作
		isRefreshing = true;
		// Starts the chain of cache read, circle load and network fetch. The flag set here makes
		// the cache message replace the feed rather than append to it, and bottomPage is reset so
		// the bottom loader starts again from page 1.
		this.callback = callback;

		// 数据加载
		bottomPage = 0;
		loadCacheAsync(FIRST_PAGE_SIZE, 0L);
	}

	@Override
	public void fetchNewData(BannerCallback callback) {
		// Goes straight to the network with PAGE_SIZE and without isRefreshing, so the result is
		// prepended after a divider instead of replacing the feed. fetchDataFromNet still enlarges
		// the request to 9 when the page it reaches is 1.
		this.callback = callback;
		fetchDataFromNet(context, PAGE_SIZE);
	}

	@Override
	public void loadMoreData(BannerCallback callback) {

		// 更多数据
		this.callback = callback;
		if (recommendDatas != null && recommendDatas.size() > 0) {
			// Uses the currentTime of the last loaded item as the cutoff for the next cache page
			// of PAGE_SIZE items. With an empty feed nothing is requested and no callback fires.
			long beforeTime = recommendDatas.get(recommendDatas.size()-1).currentTime;
			loadRecommendCacheAsync(PAGE_SIZE, beforeTime);
		}
		else
			DebugLog.error(LOG_TAG, "loadMoreData error: mRecommendDatas is null");
	}

	@Override
	public void loadBottomData(RecommendCallback callback) {

		// 加载数据
		bottomCallback = callback;
		// Without a network, the failure is still delivered later through the handler, and
		// bottomPage is left unchanged, so the same page is requested next time.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Message message = handler.obtainMessage();
			message.what = MSG_BOTTOM_FAILED;
			if (context != null)
				message.obj = context.getString(R.string.http_no_net_error);
			handler.sendMessage(message);
			DebugLog.error(LOG_TAG, "loadBottomData error: network unavailable");
			return;
		}

		// 数据请求
		bottomPage++;
		// bottomPage has just been advanced, so the first request after a refresh asks for page 1
		// with BOTTOM_PAGE_SIZE (6) items.
		BookstoreBottomDataParam params = new BookstoreBottomDataParam();
		params.currentPage = bottomPage;
		params.pageSize = BOTTOM_PAGE_SIZE;
		BookstoreApi.getBookstoreBottomData(new HttpResponseListener<>(BookstoreBottomDataResult.class, new HttpResponseListener.ResponseCallback() {
			@Override
			public void onSuccessResponse(Object result) {
				sendBottomResult((BookstoreBottomDataResult) result);
			}

			@Override
			public void onFailedResponse(HttpBaseFailedResult result) {
				Message message = handler.obtainMessage();
				message.what = MSG_BOTTOM_FAILED;
				message.obj = result.getReason();
				handler.sendMessage(message);
				DebugLog.error(LOG_TAG, "loadBottomData error: " + result.getReason());
			}

			public void sendBottomResult(BookstoreBottomDataResult result) {
				Message message = handler.obtainMessage();
				// A response without dataJson is treated as a failure and reported with the
				// data-format message.
				if (result != null && result.dataJson != null) {
					BookstoreBottomWrap objData = result.dataJson;
					message.what = MSG_BOTTOM_LOADED;
					message.obj = objData;
					handler.sendMessage(message);
				} else {
					message.what = MSG_BOTTOM_FAILED;
					if (context != null)
						message.obj = context.getString(R.string.http_connect_data_format_error);
					handler.sendMessage(message);
					DebugLog.error(LOG_TAG, "loadBottomData error: result is null");
				}
			}
		}), context, params);
	}

	@Override
	public void clearBanners() {
		// Clears both the in-memory list and the database table; the feed and the page counter are
		// left as they are.
		if (banners != null)
			banners.clear();
		if (bannerCache != null)
			bannerCache.deleteAllBanners();
	}

	@Override
	public void clearRecommends() {
		// Empties the feed and its cache, then resets the page counter to 0, so the next network
		// request is sized as a first page.
		if (recommendDatas != null)
			recommendDatas.clear();
		if (recommendCache != null)
			recommendCache.deleteAllRecommends();
		resetCurrentPage();
	}

	@Override
	public void openRecommend(int position) {
		// Negative or out-of-range positions are only logged. Each display type routes to its own
		// screen and statistics event, and types not listed here do nothing.
		if (recommendDatas == null || recommendDatas.size() <= position || position < 0) {
			if (recommendDatas == null)
				DebugLog.error(LOG_TAG, "onItemClick error: mRecommendDatas is null");
			else
				DebugLog.error(LOG_TAG, "onItemClick error: mRecommendDatas.size():" + recommendDatas.size()
						+ ", position:" + position);
			return;
		}

		RecommendData currRecommend = recommendDatas.get(position);
		if (currRecommend == null)
			return;
		if (currRecommend.displayType == RecommendData.DISPLAY_TYPE_NOVEL_RECOMMEND) {
			// 书籍
			String contentId = currRecommend.contentId;
			BookDetailActivity.start(context, contentId,
					new BookDetailSource(26));
			HashMap<String, String> eventMap = new HashMap<>();
			eventMap.put("bid", currRecommend.contentId);
			eventMap.put("disType", String.valueOf(currRecommend.displayType));
			StatReporter.reportEventMap(context, "Recom", eventMap);
		} else if (currRecommend.displayType == RecommendData.DISPLAY_TYPE_SUBJECT) {
			// 专题
			TopicData topic = new TopicData();
			topic.id = currRecommend.contentId;
			topic.title = currRecommend.title;
			if (currRecommend.imgUrl != null)
				topic.banner = currRecommend.imgUrl;
			topic.describe = currRecommend.describe;
			topic.subjectDetailPath = currRecommend.url;
			openTopicWebView(currRecommend.title,
					currRecommend.url, currRecommend.contentId, true, topic);
			StatReporter.reportEventPair(context, "Recom", "subid", currRecommend.contentId);
		} else if (currRecommend.displayType == RecommendData.DISPLAY_TYPE_NOVEL_ONE) {
			// 底部推荐书籍
			String contentId = currRecommend.bookList.get(0).contentId;
			// Bottom items are built by convertBottomToRecommend with exactly one book, so the
			// first entry of bookList holds the id to open.
			BookDetailActivity.start(context, contentId,
					new BookDetailSource(1, "3"));
			HashMap<String, String> eventMap = new HashMap<>();
			eventMap.put("bid", contentId);
			eventMap.put("disType", String.valueOf(currRecommend.displayType));
			StatReporter.reportEventMap(context, "Recom", eventMap);
		} else if (currRecommend.displayType == RecommendData.DISPLAY_TYPE_CIRCLE_LIST_TWO ||
				currRecommend.displayType == RecommendData.DISPLAY_TYPE_CIRCLE_TASK_ONE ||
				currRecommend.displayType == RecommendData.DISPLAY_TYPE_CIRCLE_TASK_TWO) {
			// 友圈入口
			if (context != null && context instanceof MainActivity)
				((MainActivity)context).openCircle("");

			// Maps each circle entry type to its click statistics key. The default branch leaves
			// the key null, and then no event is sent.
			String eventKey = null;
			switch (currRecommend.displayType) {
				case RecommendData.DISPLAY_TYPE_CIRCLE_LIST_TWO:
					eventKey = "rosehint2";
					break;
				case RecommendData.DISPLAY_TYPE_CIRCLE_TASK_ONE:
					eventKey = "rosebonus1";
					break;
				case RecommendData.DISPLAY_TYPE_CIRCLE_TASK_TWO:
					eventKey = "rosebonus2";
					break;
				default:
					break;
			}
			if (!TextUtils.isEmpty(eventKey))
				StatReporter.reportEventPair(context, "Click", "name", eventKey);
		}
	}

	@Override
	public void openSearch() {
		if (context != null)
			SearchActivity.start(context, "");
	}

	@Override
	public void removeRecommend(int position) {

		// 边界检测
		if (recommendDatas == null || recommendDatas.size() <= position || position < 0) {
			if (recommendDatas == null)
				DebugLog.error(LOG_TAG, "removeData error: mRecommendDatas is null");
			else
				DebugLog.error(LOG_TAG, "removeData error: mRecommendDatas.size():" + recommendDatas.size()
						+ ", position:" + position);
			return;
		}

		// 删除缓存数据
		if (recommendCache != null) {
			// The record id is derived from the item while it is still in the list; then the cache
			// row and the in-memory entry are both removed, keeping the two in step.
			String recommendId = RecommendMapping.toRecordId(recommendDatas.get(position));
			recommendCache.deleteRecommend(recommendId);
		}
		recommendDatas.remove(position);
	}

	@Override
	public void removeTags(int position, boolean[] flags) {
		if (recommendDatas == null || recommendDatas.size() <= position || position < 0) {

			if (recommendDatas == null)
				DebugLog.error(LOG_TAG, "removeTags error: mRecommendDatas is null");
			else
				DebugLog.error(LOG_TAG, "removeTags error: mRecommendDatas.size():" + recommendDatas.size()
						+ ", position:" + position);
			return;
		}
		RecommendData currData = recommendDatas.get(position);
		// Only novel content items take tag changes; other items and null entries are ignored.
		if (currData == null || currData.contentType != RecommendData.CONTENT_TYPE_NOVEL)
			return;
		applyTags(currData, flags);
	}

	@Override
	public void release() {

		// After this, messages still in flight reach no callback. The DAOs are released and nulled, so
		// later cache reads post null lists. recommendDatas is also null until the bottom loader
		// recreates it.
		callback = null;
		isRefreshing = false;

		// 清除数据
		if (banners != null) {
			banners.clear();
			banners = null;
		}
		if (recommendDatas != null) {
			recommendDatas.clear();
			recommendDatas = null;
		}
		currentPage = 0;
		bottomPage = 0;

		// 清空缓存
		synchronized (cacheLock) {
			// Closing under cacheLock waits for a cache read already running on a worker thread to
			// finish first.
			if (recommendCache != null) {
				recommendCache.close();
				recommendCache = null;
			}
			if (bannerCache != null) {
				bannerCache.close();
				bannerCache = null;
			}
		}
	}

	/**
	 * Passing null always resets the page to 0 and saves it, so every call restarts paging from the
	 * first page.
	 */
	@Override
	public void resetCurrentPage() {

		// 重置当前页码
		resetPageIfNewDay(null);
	}

	@Override
	public void openCategory() {
		DiscoverCategoryActivity.start(context);
		StatReporter.reportEventPair(context, "Click", "name", "bookstore1");
	}

	@Override
	public void openRank() {
		DiscoverRankActivity.start(context);
		StatReporter.reportEventPair(context, "Click", "name", "bookstore2");
	}

	@Override
	public void openFreeBooks() {
		CategoryBookActivity.startWithFilters(context,
				AppConfigStore.getInstance().getDefaultSex(), null, null, 1, 100);
		StatReporter.reportEventPair(context, "Click", "name", "bookstore3");
	}

	@Override
	public void openFinishedBooks() {
		CategoryBookActivity.startWithFilters(context,
				AppConfigStore.getInstance().getDefaultSex(), null, null, 100, 2);
		StatReporter.reportEventPair(context, "Click", "name", "bookstore4");
	}

	@Override
	public void openMaleTopic() {
		String url = ServerUrls.maleTopicUrl;
		String title = context.getString(R.string.tv_bookstore_fragment_boy);
		OpenWebViewActivity.start(context, title, url);
		StatReporter.reportEventPair(context, "Click", "name", "bookstore5");
	}

	@Override
	public void openFemaleTopic() {
		String url = ServerUrls.femaleTopicUrl;
		String title = context.getString(R.string.tv_bookstore_fragment_girl);
		OpenWebViewActivity.start(context, title, url);
		StatReporter.reportEventPair(context, "Click", "name", "bookstore6");
	}

	@Override
	public void openBanner(int position) {

		// Out-of-range positions and null entries are ignored without logging.
		if (banners == null || banners.size() <= position || position < 0)
			return;
		BookstoreBanner bannerInfo = banners.get(position);
		if (bannerInfo == null)
			return;

		int bannerType = bannerInfo.type;
		// Novel banners carry the book id in typeData, and subject banners open the topic web view
		// from id and clickUrl. Any other type opens clickUrl in a plain web view.
		switch (bannerType) {
			case BookstoreBanner.BANNER_TYPE_NOVEL:		// 书籍
				BookDetailSource source = new BookDetailSource(15);
				BookDetailActivity.start(context, bannerInfo.typeData, source);
				StatReporter.reportEventPair(context, "Banner", "bannerbid",
						bannerInfo.typeData);
				break;
			case BookstoreBanner.BANNER_TYPE_SUBJECT:		// 专题
				StatReporter.reportEventPair(context, "Banner", "bannersubid",
						bannerInfo.typeData);
				TopicData topic = new TopicData();
				topic.id = bannerInfo.id;
				topic.title = bannerInfo.title;
				topic.banner = bannerInfo.banner;
				topic.describe = bannerInfo.describe;
				topic.subjectDetailPath = bannerInfo.clickUrl;
				openTopicWebView(bannerInfo.title, bannerInfo.clickUrl, bannerInfo.id,
						true, topic);
				break;
			default:
				StatReporter.reportEventPair(context, "Banner", "banneradid",
						bannerInfo.id);
				OpenWebViewActivity.start(context, bannerInfo.title, bannerInfo.clickUrl);
				break;
		}
	}

	/**
	 * 加载友圈数据，完成后从网络获取推荐
	 */
	private void loadCircleData() {
		// Both outcomes of the circle load continue in onCircleLoaded, which starts the network
		// fetch.
		BookstoreCircleHelper.getInstance().loadCircleData(circleCallback);

	}

	/**
	 * 友圈数据加载完成（成功或失败），从网络获取推荐
	 */
	private void onCircleLoaded() {
		// Chooses the request size. An empty feed or a page counter at 0 asks for FIRST_PAGE_SIZE
		// (9); otherwise the size is PAGE_SIZE (3), after the day check may have reset the
		// counter.
		int pageSize = FIRST_PAGE_SIZE;
		if (recommendDatas == null || recommendDatas.size() == 0)
			pageSize = FIRST_PAGE_SIZE;
		else {
			pageSize = PAGE_SIZE;
			resetPageIfNewDay(recommendDatas);
		}
		if (currentPage == 0)
			pageSize = FIRST_PAGE_SIZE;
		fetchDataFromNet(context, pageSize);
	}

	/**
	 * 从网络获取数据
	 *
	 * @param context  上下文
	 * @param pageSize 每页大小
	 */
	private void fetchDataFromNet(Context context, final int pageSize) {

		// The no-network case posts MSG_LOAD_FAILED instead of calling back directly, so
		// presenters get results on the handler thread and isRefreshing is cleared there. The page
		// counter is not advanced.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Message message = handler.obtainMessage();
			message.what = MSG_LOAD_FAILED;
			if (this.context != null) {
				message.obj = this.context.getString(R.string.http_no_net_error);
			}
			handler.sendMessage(message);
			DebugLog.error(LOG_TAG, "getBookstoreDatasFromNet error: network unavailable");
			return;
		}

		// 数据校正
		resetPageIfNewDay(recommendDatas);
		// The day check runs again here for every caller, then the counter advances. A counter
		// that was 0 becomes 1, and the request is enlarged to FIRST_PAGE_SIZE. For example, saved
		// page 4 with a same-day feed sends page 5 with the caller's size.
		currentPage++;
		int reqPageSize = pageSize;
		if (currentPage == 1)
			reqPageSize = FIRST_PAGE_SIZE;

		// 请求bookstore数据
		BookstoreDataParam bookstoreDataParam = new BookstoreDataParam();
		bookstoreDataParam.currentPage = currentPage;
		bookstoreDataParam.pageSize = reqPageSize;
		// The pending survey result is sent with the request and cleared only after a successful
		// response, so a failed request sends it again next time.
		bookstoreDataParam.surveyResult = AppConfigStore.getInstance().getSurveyResult();
		BookstoreApi.getBookstoreData(new HttpResponseListener<>(BookstoreDataResult.class, new HttpResponseListener.ResponseCallback() {
			@Override
			public void onSuccessResponse(Object result) {
				handleDataResult((BookstoreDataResult) result);
			}

			@Override
			public void onFailedResponse(HttpBaseFailedResult result) {
				Message message = handler.obtainMessage();
				message.what = MSG_LOAD_FAILED;
				message.obj = result.getReason();
				handler.sendMessage(message);
				DebugLog.error(LOG_TAG, "getBookstoreDatasFromNet error: " + result.getReason());
			}

			public void handleDataResult(BookstoreDataResult result) {
				Message message = handler.obtainMessage();
				// A body without dataJson counts as a failure and keeps the survey result for the
				// next request.
				if (result != null && result.dataJson != null) {

					// 清空调查数据
					AppConfigStore.getInstance().setSurveyResult(null);

					// 类型通知
					BookstoreDataWrap objData = result.dataJson;
					message.what = MSG_DATA_LOADED;
					message.obj = objData;
					handler.sendMessage(message);
				} else {
					message.what = MSG_LOAD_FAILED;
					if (BookstoreModelImpl.this.context != null) {
						message.obj = BookstoreModelImpl.this.context.getString(R.string.http_connect_data_format_error);
					}
					handler.sendMessage(message);
					DebugLog.error(LOG_TAG, "getBookstoreDatasFromNet error: result is null");
				}
			}
		}), context, bookstoreDataParam);
	}

	/**
	 * 数据库读取
	 *
	 * @param pageSize	 每页大小
	 * @param beforeTime 分页时间
	 */
	private void loadCacheAsync(final int pageSize, final long beforeTime) {
		// Runs on the shared queue pool. Both cache reads happen under cacheLock, and the result
		// comes back as MSG_CACHE_LOADED, with null lists if the DAOs were released.
		QueueThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				// 读取Banner缓存
				List<BookstoreBanner> bannerCacheList = null;
				List<RecommendData> recommendDataList = null;
				synchronized (cacheLock) {
					if (bannerCache != null)
						bannerCacheList = bannerCache.getAllBanners();

					// 读取recommend缓存
					if (recommendCache != null)
						recommendDataList = recommendCache.getRecommendsBefore(pageSize, beforeTime);
				}

				// 消息发送
				BookstoreDataWrap store = new BookstoreDataWrap();
				store.advertList = bannerCacheList;
				store.commendPage = recommendDataList;
				Message message = handler.obtainMessage();
				message.what = MSG_CACHE_LOADED;
				message.obj = store;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 数据库读取
	 *
	 * @param pageSize	 每页大小
	 * @param beforeTime 分页时间
	 */
	private void loadRecommendCacheAsync(final int pageSize, final long beforeTime) {
		// Works like loadCacheAsync but reads only recommendations and leaves advertList null; the
		// handler's load-more path does not read banners.
		QueueThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				// 读取recommend缓存
				List<RecommendData> recommendDataList = null;
				synchronized (cacheLock) {
					if (recommendCache != null)
						recommendDataList = recommendCache.getRecommendsBefore(pageSize, beforeTime);
				}

				// 消息发送
				BookstoreDataWrap store = new BookstoreDataWrap();
				store.commendPage = recommendDataList;
				Message message = handler.obtainMessage();
				message.what = MSG_CACHE_LOADED;
				message.obj = store;
				handler.sendMessage(message);
			}
		});
	}

	// 标签暂不处理
	private void applyTags(RecommendData recommendData, boolean[] removeFlags) {
	}

	/**
	 * 是否有数据
	 *
	 * @return 推荐列表或banner列表不为空
	 */
	private boolean hasData() {
		// && binds tighter than ||, so this is true when either list is non-empty.
		return recommendDatas != null && recommendDatas.size() > 0 || banners != null && banners.size() > 0;
	}

	/**
	 * 缓存推荐数据
	 *
	 * @param recommendDatas 推荐数据列表
	 * @return 推荐数据列表，无数据时为null
	 */
	private ArrayList<RecommendData> cacheRecommendList(ArrayList<RecommendData> recommendDatas) {

		// 边界检测
		if (recommendCache == null || recommendDatas == null || recommendDatas.size() == 0)
			return null;

		// 清除过期缓存
		List<RecommendData> cacheList = recommendCache.getRankRecommends();
		// Walks the ranked cache from its last entry backward, deleting entries older than seven
		// days and stopping at the first one that is not. Only a contiguous run of expired entries
		// at the end is removed.
		if (cacheList != null && cacheList.size() > 0) {

			for (int i = cacheList.size()-1; i >= 0; i--) {
				RecommendData itemData = cacheList.get(i);
				if (itemData == null)
					continue;
				long currMillis = System.currentTimeMillis();
				if (currMillis - itemData.currentTime > CACHE_EXPIRE_MILLIS)
					recommendCache.deleteRecommend(RecommendMapping.toRecordId(itemData));
				else
					break;
			}
		}

		// 写入缓存
		if (recommendDatas.size() > 0) {

			// Keeps the table at MAX_CACHE_SIZE. With 95 rows stored and 9 incoming, 95 + 9 = 104
			// > 100, so the 4 oldest rows are deleted before the 9 are inserted, leaving 100.
			long cacheCount = recommendCache.countRecommends();
			if (recommendDatas.size() + cacheCount  <= MAX_CACHE_SIZE)
				recommendCache.insertRecommends(recommendDatas);
			else {

				// 清空旧数据
				int deleteCount = (int)(cacheCount+recommendDatas.size()-MAX_CACHE_SIZE);
				List<RecommendData> oldList = recommendCache.getOldestRecommends(deleteCount);
				if (oldList != null && oldList.size() > 0) {
					for (int i = 0; i < oldList.size(); i++)
						recommendCache.deleteRecommend(RecommendMapping.toRecordId(oldList.get(i)));
				}
				recommendCache.insertRecommends(recommendDatas);
			}
		}
		return recommendDatas;
	}

	/**
	 * 重置页面信息
	 *
	 * @param recommendDatas 推荐列表
	 */
	private void resetPageIfNewDay(ArrayList<RecommendData> recommendDatas) {
		// A null or empty list restarts paging at 0; resetCurrentPage relies on this path to force
		// a reset.
		if (recommendDatas == null || recommendDatas.size() == 0) {
			currentPage = 0;
			saveCurrentPage(currentPage);
			return;
		}

		// 是否为新的一天
		boolean isNewDay = false;
		// A null head item leaves the page counter as it is.
		RecommendData headData = recommendDatas.get(0);
		if (headData == null)
			return;

		// Compares the head item's time with now in the device calendar, treating 4 a.m. as the
		// start of a day. For example, head at 23:00 on the 10th and now 02:00 on the 11th is not
		// a new day, but head at 03:00 and now 05:00 on the same day is.
		Calendar currCalendar = Calendar.getInstance();
		currCalendar.setTimeInMillis(headData.currentTime);
		int headYear = currCalendar.get(Calendar.YEAR);
		int headMonth = currCalendar.get(Calendar.MONTH);
		int headDay = currCalendar.get(Calendar.DAY_OF_MONTH);
		int headHour = currCalendar.get(Calendar.HOUR_OF_DAY);

		currCalendar.setTimeInMillis(System.currentTimeMillis());
		int currYear = currCalendar.get(Calendar.YEAR);
		int currMonth = currCalendar.get(Calendar.MONTH);
		int currDay = currCalendar.get(Calendar.DAY_OF_MONTH);
		int currHour = currCalendar.get(Calendar.HOUR_OF_DAY);

		// 以凌晨4点作为一天的分界
		if (headYear < currYear || headMonth < currMonth ||
				headDay+1 < currDay || (headDay < currDay && (headHour < 4 || currHour >= 4)) ||
				(headDay == currDay && headHour < 4 && currHour >= 4)) {
			isNewDay = true;
		}

		// A new day restarts server paging and resets the circle header state.
		if (isNewDay) {
			currentPage = 0;
			saveCurrentPage(currentPage);

			// 新的一天，重置友圈状态
			BookstoreCircleHelper.getInstance().resetHeader();
		}
	}

	/**
	 * 存储当前页数
	 *
	 * @param currPage 当前页数
	 */
	private void saveCurrentPage(int currPage) {

		Context storeContext = context;
		if (storeContext == null)
			storeContext = ZaldeToApplication.getAppContext();

		// Negative values are stored as 0. The context fallback lets saving work when the model
		// was built with a null context, and apply writes asynchronously.
		if (currPage < 0)
			currPage = 0;
		storeContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(KEY_CURRENT_PAGE, currPage).apply();
	}

	/**
	 * 读取当前页数
	 *
	 * @return 当前页数
	 */
	private int loadCurrentPage() {
		Context storeContext = context;
		if (storeContext == null)
			storeContext = ZaldeToApplication.getAppContext();

		return storeContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
				getInt(KEY_CURRENT_PAGE, 1);
	}

	/**
	 * 打开WebView
	 *
	 * @param title     标题
	 * @param url       链接
	 * @param topicId   ID
	 * @param isShare   是否分享
	 * @param topicData 专题数据
	 */
	private void openTopicWebView(String title, String url, String topicId, boolean isShare, TopicData topicData) {

		if (context == null) {
			DebugLog.error(LOG_TAG, "openWebview error: mContext is null");
			return;
		}
		// An empty or null url shows a toast instead of opening a page.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showToast(context, context.getString(R.string.toast_recommend_list_url_null));
			return;
		}
		// 专题链接对于专题WebView处理
		if (isShare)
			OpenWebViewActivity.startFromTopic(context, title, url, topicId, true, topicData);
		else
			OpenWebViewActivity.startWithId(context, title, url, topicId);
	}

	/**
	 * 更新banner缓存
	 *
	 * @param newBanners 新banner数据
	 */
	private void updateBannerCache(ArrayList<BookstoreBanner> newBanners) {
		// Replaces the whole banner table; an empty list leaves the table empty.
		if (bannerCache != null) {
			bannerCache.deleteAllBanners();
			if (newBanners != null && newBanners.size() > 0)
				bannerCache.insertBanners(newBanners);
		}
	}

	/**
	 * 插入分割线
	 *
	 * @param insertDatas 插入推荐列表
	 * @return 分割线
	 */
	private RecommendData insertDividerData(ArrayList<RecommendData> insertDatas) {

		// Removes every earlier divider from the feed, then creates a new one only on a
		// non-refresh fetch into a non-empty feed; the caller appends it after the new items.
		if (insertDatas != null && insertDatas.size() > 0) {

			// 移除旧分割线
			if (recommendDatas != null) {

				for (int i = 0; i < recommendDatas.size(); i++) {
					RecommendData temp = recommendDatas.get(i);
					if (temp != null && temp.displayType == RecommendData.DISPLAY_TYPE_BROWSE_MARK) {
						recommendDatas.remove(i);
						// Stepping the index back after a removal keeps the next element from
						// being skipped when two dividers sit side by side.
						i--;
					}
				}
			}

			if (recommendCache != null)
				recommendCache.countDisabled();

			if (!isRefreshing && recommendDatas != null && recommendDatas.size() > 0) {

				// 添加新分割线
				RecommendData hitData = insertDatas.get(insertDatas.size() - 1);
				if (hitData != null) {
					RecommendData dividerData = new RecommendData();
					dividerData.contentType = RecommendData.CONTENT_TYPE_BROWSE_MARK;
					dividerData.displayType = RecommendData.DISPLAY_TYPE_BROWSE_MARK;
					// One millisecond older than the last new item, so its timestamp falls just
					// below the new page and above anything older. The divider is also stored in
					// the cache.
					dividerData.currentTime = hitData.currentTime - 1;

					// 插入缓存
					if (recommendCache != null)
						recommendCache.insertRecommend(dividerData);
					return dividerData;
				}
			}
		}
		return null;
	}

	/**
	 * 判断Banner是否变更
	 *
	 * @param newBanners 新banner数据
	 * @return 是否变更
	 */
	private boolean isBannerChanged(ArrayList<BookstoreBanner> newBanners) {

		// Null means the server sent no banner list; this counts as unchanged and keeps the
		// current banners. An empty list counts as changed, which clears the banner cache.
		boolean isBannerChanged = false;
		if (newBanners != null) {

			if (newBanners.size() > 0 && banners != null && banners.size() > 0 &&
					newBanners.size() == banners.size()) {


				int bannerSameCount = 0;
				for (int i = 0; i < newBanners.size(); i++) {
					String newBannerId = BookstoreBannerMapping.toRecordId(newBanners.get(i));
					String bannerId = BookstoreBannerMapping.toRecordId(banners.get(i));
					// Ids are compared position by position, so old [a, b] against new [b, a]
					// gives 0 matches and counts as changed. An empty id never matches either.
					if (!TextUtils.isEmpty(newBannerId) && newBannerId.equals(bannerId))
						bannerSameCount++;
				}
				if (bannerSameCount <= 0 || bannerSameCount != newBanners.size())
					isBannerChanged = true;
			}
			else
				isBannerChanged = true;
		}
		return isBannerChanged;
	}

	/**
	 * 书籍转化为推荐数据
	 *
	 * @param books 书籍数据
	 * @return 推荐数据
	 */
	private ArrayList<RecommendData> convertBottomToRecommend(ArrayList<BookstoreBottomData> books) {
		// Null entries are skipped, so the result can be shorter than the input. Null or empty
		// input returns null, which the handler reports as no data.
		if (books == null || books.size() == 0)
			return null;
		ArrayList<RecommendData> recommendsTmpList = new ArrayList<>();
		for (int i = 0; i < books.size(); i++) {
			BookstoreBottomData bottomData = books.get(i);
			if (bottomData == null)
				continue;
			RecommendData recommendData = new RecommendData();
			recommendData.dataType = RecommendData.DATA_TYPE_BOTTOM;
			recommendData.displayType = RecommendData.DISPLAY_TYPE_NOVEL_ONE;
			recommendData.currentTime = bottomData.currentTime;
			RecommendBookData bookData = new RecommendBookData();
			bookData.authorName = bottomData.authorName;
			bookData.catId = bottomData.catId;
			bookData.catName = bottomData.catName;
			bookData.chargeType = -1;
			bookData.collectCount = bottomData.collectCount;
			bookData.contentId = bottomData.contentId;
			bookData.describe = bottomData.describe;
			bookData.describeType = 0;
			bookData.level = RecommendBookData.BOOK_LEVEL_THREE;
			bookData.profilePhoto = bottomData.profilePhoto;
			bookData.status = bottomData.status;
			bookData.status = bottomData.status;
			bookData.tagList = bottomData.tagList;
			bookData.title = bottomData.title;
			bookData.totalClick = bottomData.totalClick;
			bookData.words = bottomData.words;
			// Only the first logo URL becomes the cover; without one, coverUrl stays unset.
			if (bottomData.logoUrl != null && bottomData.logoUrl.size() > 0)
				bookData.coverUrl = bottomData.logoUrl.get(0);
			List<RecommendBookData> bookList = new ArrayList<>();
			bookList.add(bookData);
			recommendData.bookList = bookList;
			recommendsTmpList.add(recommendData);
		}
		return recommendsTmpList;
	}

	/**
	 * 获取总Span数
	 *
	 * @param recommendDatas 推荐列表
	 * @return 总Span数
	 */
	private int getTotalSpan(ArrayList<RecommendData> recommendDatas) {
		// Sums the span of each item; for example, two novel recommends and one rank item give 1 +
		// 1 + 3 = 5, the number shown in the refresh toast.
		int spanCount = 0;
		if (recommendDatas != null && recommendDatas.size() != 0) {
			for (RecommendData data : recommendDatas) {
				int currSpan = getRecommendSpan(data);
				spanCount += currSpan;
			}
		}
		return spanCount;
	}

	/**
	 * 获取Span数
	 *
	 * @param recommendData 推荐数据
	 * @return Span数
	 */
	private int getRecommendSpan(RecommendData recommendData) {
		// Divider and circle entries count 0, so they do not raise the toast count. Unknown types
		// count 1, and a null item counts 0.
		int spanCount = 0;
		if (recommendData != null) {
			int currType = recommendData.displayType;
			switch (currType) {
				case RecommendData.DISPLAY_TYPE_NOVEL_RECOMMEND:
				case RecommendData.DISPLAY_TYPE_SUBJECT:
					spanCount = 1;
					break;
				case RecommendData.DISPLAY_TYPE_NOVEL_CATEGORY:
				case RecommendData.DISPLAY_TYPE_CATE_ENTRY:
				case RecommendData.DISPLAY_TYPE_BROWSE_MARK:
				case RecommendData.DISPLAY_TYPE_CIRCLE_LIST_ONE:
				case RecommendData.DISPLAY_TYPE_CIRCLE_LIST_TWO:
				case RecommendData.DISPLAY_TYPE_CIRCLE_TASK_ONE:
				case RecommendData.DISPLAY_TYPE_CIRCLE_TASK_TWO:
					break;
				case RecommendData.DISPLAY_TYPE_NOVEL_RANK:
				case RecommendData.DISPLAY_TYPE_NOVEL_COMMON_GROUP:
					spanCount = 3;
					break;
				case RecommendData.DISPLAY_TYPE_NOVEL_GUESS_ONE:
				case RecommendData.DISPLAY_TYPE_NOVEL_GUESS_TWO:
					spanCount = 4;
					break;
				default:
					spanCount = 1;
					break;
			}
		}
		return spanCount;
	}
}
