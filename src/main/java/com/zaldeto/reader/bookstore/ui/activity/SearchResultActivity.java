/*
 * Runs a book search screen: a keyword from the launching intent or from the search box goes to
 * SearchApi one page at a time. Each network callback posts a Message to the Handler, which merges
 * results into searchDataList and the result adapter or shows the empty or reload view. Typing in
 * the box requests associated keywords, except for the text sets flagged by ignoreNextTextChange.
 * Those replies are shown only while associating is still true and the box is not empty.
 * currentPage, lastKeyword, searchType and the two lists are state shared by the request code, the
 * Handler and the click listeners, and keyword searches are also written to a local history.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.adapter.SearchKeywordAdapter;
import com.zaldeto.reader.bookstore.adapter.SearchResultAdapter;
import com.zaldeto.reader.bookstore.api.SearchApi;
import com.zaldeto.reader.bookstore.dao.SearchHistoryDao;
import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;
import com.zaldeto.reader.bookstore.mapping.search.SearchAssociateParam;
import com.zaldeto.reader.bookstore.mapping.search.SearchAssociateResult;
import com.zaldeto.reader.bookstore.mapping.search.SearchData;
import com.zaldeto.reader.bookstore.mapping.search.SearchParam;
import com.zaldeto.reader.bookstore.mapping.search.SearchResult;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseFragmentActivity implements View.OnClickListener
{

	/**
	 * Refresh codes replace the result list and load-more codes append to it; the request
	 * callbacks pick between them by the loadmore flag.
	 */
	private static final int MSG_REFRESH_SUCCESS = 0;
	private static final int MSG_REFRESH_FAILED = 1;
	private static final int MSG_LOAD_MORE_SUCCESS = 2;
	private static final int MSG_LOAD_MORE_FAILED = 3;
	private static final int MSG_ASSOCIATE_SUCCESS = 4;
	private static final int MSG_ASSOCIATE_FAILED = 5;

	/**
	 * Intent extra keys read back in initData; when the type is missing it falls back to
	 * SEARCH_TYPE_KEYWORD.
	 */
	private static final String KEY_SEARCH_TYPE = "searchType";
	private static final String KEY_SEARCH_KEYWORD = "searchKeyword";

	private static final int MAX_KEYWORD_LENGTH = 30;// 搜索关键字最大长度
	private static final int PAGE_SIZE = 10;// 每页获取数据大小
	private static final int MAX_HISTORY_SIZE = 20; // 最多保存20条历史记录，以前的会被删除

	private ImageButton	  btnReturn	  = null;
	private EditText	  etSearch	  = null;
	private ImageView	  ivDelete	  = null;
	private TextView	  tvSearch	  = null;
	private LoadingStatusView loadingStatusView = null;
	private RefreshLayout refreshLayout = null;
	private RecyclerView  recyclerViewAssociate = null;

	private SearchResultAdapter searchAdapter = null;// 搜索适配器

	/**
	 * Page last requested: searchKeyword resets it to 0 for a refresh and then increments it, so a
	 * new search asks for page 1.
	 */
	private int				 currentPage  = 0;
	private List <SearchData> searchDataList = null;// 搜索的数据
	/**
	 * Set when a search reply arrives, including one with an empty list; performSearch sends no
	 * request when the box text equals it.
	 */
	private String			lastKeyword  = null;// 上次搜索过的关键字

	private InputMethodManager inputMethodManager = null;
	private SearchHistoryDao searchHistoryCache = null;

	/**
	 * Sent as SearchParam.type; initData may take another type from the intent, but searches
	 * started from the box or from an associate click switch back to the keyword type, and only
	 * that type is written to history.
	 */
	private int					  searchType		   = SearchParam.SEARCH_TYPE_KEYWORD;
	private SearchKeywordAdapter associateAdapter	   = null;// 联想适配器
	private ArrayList <String>	associateList		   = null;// 联想关键字列表
	/**
	 * Starts true so the first programmatic setText does not request associations;
	 * afterTextChanged consumes it once, so it must be set again before each programmatic text
	 * change.
	 */
	private boolean				ignoreNextTextChange = true;// 是否屏蔽下次文字改变的回调
	/**
	 * Set by loadAssociate and cleared when any search reply reaches the Handler; associate
	 * replies that arrive afterwards are dropped and the list is hidden.
	 */
	private boolean				associating		   = false;// 是否正在联想返回

	/**
	 * 处理搜索结果和联想结果的Handler
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{// 处理Handler发送过来的消息

			// The Handler is created on the main thread, so the list, adapter and view updates for
			// every network reply happen here.
			switch (msg.what)
			{

			case MSG_REFRESH_SUCCESS:
			case MSG_LOAD_MORE_SUCCESS:
				associating = false;

				List <SearchData> results = (List <SearchData>) msg.obj;
				boolean noMoreData = false;
				// A non-empty page on refresh clears the list and adapter and scrolls to the top,
				// while load more appends; an empty page on refresh shows the empty view, and on
				// load more marks the end of data.
				if (results != null && results.size() > 0)
				{
					if (searchDataList == null)
					{
						searchDataList = new ArrayList<>();
					}

					if (msg.what == MSG_REFRESH_SUCCESS)
					{
						searchDataList.clear();
					}
					searchDataList.addAll(results);

					if (searchAdapter != null)
					{
						if (msg.what == MSG_REFRESH_SUCCESS)
						{
							searchAdapter.addResults(results, true);
							if (refreshLayout != null)
							{
								refreshLayout.scrollToPosition(0);
							}
						}
						else if (msg.what == MSG_LOAD_MORE_SUCCESS)
						{
							searchAdapter.addResults(results, false);
						}

						searchAdapter.notifyDataSetChanged();
					}

					hideKeyboard();
				}
				else
				{

					if (msg.what == MSG_REFRESH_SUCCESS)
					{
						showEmpty();
					}
					else if (msg.what == MSG_LOAD_MORE_SUCCESS)
					{
						noMoreData = true;
					}
				}

				if (refreshLayout != null)
				{
					// Example with PAGE_SIZE 10: after pages of 10 and 5 items the list holds 15,
					// which is more than 10, so the full text is shown; with a single page ever
					// received the text stays blank.
					if (noMoreData)
					{
						// 没有更多数据了
						if (searchDataList != null && searchDataList.size() > PAGE_SIZE)
						{
							refreshLayout.setLoadmoreFullText(getString(R.string.refreshlayout_loadmore_full));
						}
						else
						{
							refreshLayout.setLoadmoreFullText("");
						}
					}

					// Also called after a refresh, which closes any load-more state and tells the
					// layout whether further pages can be requested.
					refreshLayout.finishLoadMore(true, noMoreData);
				}

				break;

			case MSG_REFRESH_FAILED:
			case MSG_LOAD_MORE_FAILED:
				associating = false;

				String message = (String) msg.obj;
				if (!TextUtils.isEmpty(message))
				{
					ToastUtils.showToast(SearchResultActivity.this, message);
				}

				// The reload view's listener repeats the search from page 1 with the box text.
				if (msg.what == MSG_REFRESH_FAILED)
				{
					showNetworkError();
				}
				else if (msg.what == MSG_LOAD_MORE_FAILED)
				{
					// The failed page was not received, so the next load more asks for it again.
					currentPage--;
					if (refreshLayout != null)
					{
						refreshLayout.finishLoadMore(false, false);
					}
				}

				break;

			case MSG_ASSOCIATE_SUCCESS:
				List <String> partAssociateList = (List <String>) msg.obj;
				// The suggestions are applied only if no search reply has come in since the
				// request and the box still has text, so they do not cover fresh results.
				if (associating && !TextUtils.isEmpty(getKeyword()))
				{
					if (associateList == null)
					{
						associateList = new ArrayList <>();
					}
					// Kept in step with the adapter because associateItemClickListener reads the
					// clicked word from this list by position.
					associateList.clear();

					if (partAssociateList != null && partAssociateList.size() > 0)
					{
						associateList.addAll(partAssociateList);
					}

					setAssociateVisible(true);
					if (associateAdapter != null)
					{
						associateAdapter.setAssociateWords(partAssociateList);
						associateAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					setAssociateVisible(false);
				}
				break;

			case MSG_ASSOCIATE_FAILED:
				if (associating && !TextUtils.isEmpty(getKeyword()))
				{
					// Failure shows the list with no words; with associateList null, item clicks
					// in associateItemClickListener find no word and just hide the list.
					associateList = null;
					setAssociateVisible(true);

					if (associateAdapter != null)
					{
						associateAdapter.setAssociateWords(null);
						associateAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					setAssociateVisible(false);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 搜索结果列表item点击监听
	 */
	private ItemClickListener itemClickListener = new ItemClickListener()
	{

		@Override
		public void onItemClick(View view, int position)
		{

			// Position comes from the adapter, which holds the same items as searchDataList, so it
			// is checked against that list's bounds.
			if (searchDataList != null && searchDataList.size() > position && position >= 0)
			{
				BookDetailSource bookDetailSource = new BookDetailSource(8);
				BookDetailActivity.start(SearchResultActivity.this, searchDataList.get(position).id, bookDetailSource);
			}
		}
	};

	/**
	 * 加载更多监听
	 */
	private RefreshLayout.OnLoadMoreListener loadMoreListener = new RefreshLayout.OnLoadMoreListener()
	{

		// Reads the current box text rather than lastKeyword, so the next page is requested for
		// whatever the box holds now.
		@Override
		public void onLoadMore()
		{
			// 加载更多
			searchKeyword(getKeyword(), true);
		}
	};

	/**
	 * 重新加载数据监听
	 */
	private LoadingStatusView.OnReLoadListener reLoadListener = new LoadingStatusView.OnReLoadListener()
	{

		@Override
		public void onReLoad()
		{
			// 重新加载数据
			searchKeyword(getKeyword(), false);
		}
	};

	/**
	 * 想要搜索点击回调
	 */
	private SearchKeywordAdapter.OnKeywordClickListener associateClickListener = new SearchKeywordAdapter.OnKeywordClickListener() {
		@Override
		public void onKeywordClick(View view, int position, String str) {
			// Runs the same path as the search button, on the current box text.
			performSearch();
		}
	};

	/**
	 * 联想列表item点击监听
	 */
	private ItemClickListener associateItemClickListener = new ItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			if (associateList != null && associateList.size() > position && position >= 0) {
				String associate = associateList.get(position);
				if (!TextUtils.isEmpty(associate)) {
					// The flag is set before the text is written, so afterTextChanged does not
					// start an associate request for the chosen word.
					ignoreNextTextChange = true;
					setKeywordText(associate);
					searchType = SearchParam.SEARCH_TYPE_KEYWORD;
					searchKeyword(associate, false);
				}
			}

			// Hidden in every case, including an out-of-range position.
			setAssociateVisible(false);
		}
	};

	/**
	 * 跳转到搜索结果列表界面Activity
	 *
	 * @param context
	 * @param keyword
	 *            搜索关键字
	 */
	public static void start(Activity context, String keyword)
	{
		// Both start variants are no-ops for a null activity; this one omits the type, so initData
		// falls back to keyword search.
		if (context != null)
		{
			Intent intent = new Intent(context, SearchResultActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString(KEY_SEARCH_KEYWORD, keyword);

			intent.putExtras(bundle);
			// Both entry points use SearchActivity.REQUEST_CODE_SEARCH, so a caller's
			// onActivityResult must check for it.
			context.startActivityForResult(intent, SearchActivity.REQUEST_CODE_SEARCH);
		}
	}

	/**
	 * 跳转到搜索结果列表界面Activity
	 *
	 * @param context
	 * @param searchType
	 *            搜索类型
	 * @param keyword
	 *            搜索关键字
	 */
	public static void start(Activity context, int searchType, String keyword)
	{
		if (context != null)
		{
			Intent intent = new Intent(context, SearchResultActivity.class);

			Bundle bundle = new Bundle();
			// Read back in initData, where it becomes the searchType of the first request.
			bundle.putInt(KEY_SEARCH_TYPE, searchType);
			bundle.putString(KEY_SEARCH_KEYWORD, keyword);

			intent.putExtras(bundle);
			context.startActivityForResult(intent, SearchActivity.REQUEST_CODE_SEARCH);
		}
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Views come first because initData writes into etSearch and may start a search that uses
		// the loading view and adapters.
		initViews();
		initData();
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_search_result;
	}

	private void initViews()
	{
		btnReturn = (ImageButton) findViewById(R.id.ibtn_return);
		if (btnReturn != null)
		{
			btnReturn.setOnClickListener(this);
		}

		etSearch = (EditText) findViewById(R.id.et_search);
		if (etSearch != null)
		{
			etSearch.addTextChangedListener(new SearchTextWatcher());// 添加文字改变监听
			// The filter receives the limit of 30 characters and the message text for over-long
			// input.
			etSearch.setFilters(new InputFilter[]{new LengthLimitFilter(this, MAX_KEYWORD_LENGTH,
					getString(R.string.toast_search_activity_search_keyword_max_length))});
			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						performSearch();
						handled = true;
					}
					return handled;
				}
			});
		}

		ivDelete = (ImageView) findViewById(R.id.iv_delete);
		if (ivDelete != null)
		{
			ivDelete.setOnClickListener(this);
			// Hidden until the watcher sees non-blank text.
			setClearButtonVisible(false);
		}

		tvSearch = (TextView) findViewById(R.id.tv_search);
		if (tvSearch != null)
		{
			tvSearch.setOnClickListener(this);
		}

		loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
		if (loadingStatusView != null)
		{
			loadingStatusView.setReLoadListener(reLoadListener);
		}

		refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout_search);
		if (refreshLayout != null)
		{
			// 数据列表
			searchAdapter = new SearchResultAdapter(this);
			searchAdapter.setOnItemClickListener(itemClickListener);
			refreshLayout.setAdapter(searchAdapter);
			refreshLayout.setOnLoadMoreListener(loadMoreListener);
		}

		recyclerViewAssociate = (RecyclerView) findViewById(R.id.recyclerview_associate);
		if (recyclerViewAssociate != null) {
			recyclerViewAssociate.setLayoutManager(new LinearLayoutManager(this));
			associateAdapter = new SearchKeywordAdapter(this);
			associateAdapter.setOnKeywordClickListener(associateClickListener);
			associateAdapter.setOnItemClickListener(associateItemClickListener);
			recyclerViewAssociate.setAdapter(associateAdapter);

			// Hidden until the user types.
			setAssociateVisible(false);
		}
	}

	private void initData()
	{
		// Must be set before showKeyboard and hideKeyboard, which call it without a null check.
		inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		searchHistoryCache = new SearchHistoryDao(this);

		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				searchType = bundle.getInt(KEY_SEARCH_TYPE, SearchParam.SEARCH_TYPE_KEYWORD);
				String keyword = bundle.getString(KEY_SEARCH_KEYWORD);
				// With no keyword the activity only shows the keyboard and waits for input.
				if (etSearch != null && !TextUtils.isEmpty(keyword)) {
					ignoreNextTextChange = true;
					setKeywordText(keyword);

					searchKeyword(keyword, false);
				}
			}
		}

		// 显示键盘
		showKeyboard();
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.ibtn_return)
		{
			// 返回
			finish();
		}
		else if (id == R.id.iv_delete)
		{
			// 清空输入的关键字
			clearKeyword();
		}
		else if (id == R.id.tv_search)
		{
			// 搜索
			performSearch();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Runs before etSearch is nulled because it needs the field's window token.
		hideKeyboard();

		btnReturn = null;
		etSearch = null;
		ivDelete = null;
		tvSearch = null;
		loadingStatusView = null;
		refreshLayout = null;

		searchAdapter = null;

		if (searchDataList != null)
		{
			searchDataList.clear();
			searchDataList = null;
		}

		if (searchHistoryCache != null)
		{
			searchHistoryCache.close();
		}

		associateAdapter = null;
		if (associateList != null) {
			associateList.clear();
			associateList = null;
		}

		// Requests a garbage collection after the references above are dropped.
		System.gc();
	}

	/**
	 * 显示加载中视图
	 */
	private void showLoading()
	{
		if (loadingStatusView != null)
		{
			loadingStatusView.showLoading();
		}
	}

	/**
	 * 隐藏加载中视图
	 */
	private void hideLoading()
	{
		if (loadingStatusView != null)
		{
			loadingStatusView.hide();
		}
	}

	/**
	 * 显示网络错误视图
	 */
	private void showNetworkError()
	{
		if (loadingStatusView != null)
		{
			loadingStatusView.showReloadStatus(R.mipmap.global_network_anomaly_image1,
					getString(R.string.network_unavailable_click_page_for_reload));
		}
	}

	/**
	 * 显示空数据视图
	 */
	private void showEmpty()
	{
		if (loadingStatusView != null)
		{
			loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.no_data));
		}
	}

	/**
	 * 搜索关键字
	 *
	 * @param keywords
	 * @param loadmore
	 */
	private void searchKeyword(final String keywords, final boolean loadmore)
	{
		if (!TextUtils.isEmpty(keywords))
		{
			if (!loadmore)
			{
				currentPage = 0;
				showLoading();
			}
			// Example: a refresh sets 0 then 1, two load mores ask for 2 and 3, and if page 3
			// fails the Handler brings it back to 2 so the next load more asks for 3 again.
			currentPage++;

			// The offline case posts the same failure codes through the Handler, so a refresh
			// replaces its loading view with the reload view and a load more winds back
			// currentPage.
			if (!NetworkUtils.isNetworkAvailable(this))
			{
				Message message = handler.obtainMessage();
				if (loadmore)
				{
					message.what = MSG_LOAD_MORE_FAILED;
				}
				else
				{
					message.what = MSG_REFRESH_FAILED;
				}
				message.obj = getString(R.string.http_no_net_error);
				handler.sendMessage(message);
				return;
			}

			SearchParam param = new SearchParam();
			param.type = searchType;
			param.keywords = keywords;
			param.currentPage = currentPage;
			param.pageSize = PAGE_SIZE;

			// Replies can arrive after the activity has started finishing, so each callback checks
			// that before touching views; only a refresh hides the loading view.
			SearchApi.search(new HttpResponseListener <>(SearchResult.class, new HttpResponseListener.ResponseCallback() {
				@Override
				public void onSuccessResponse(Object responseInfo) {
					handleSearchResult((SearchResult) responseInfo);
				}

				public void handleSearchResult(SearchResult data) {
					lastKeyword = keywords;

					if (handler == null || isFinishing()) return;

					if (!loadmore)
					{
						hideLoading();
					}

					Message msg = handler.obtainMessage();
					// A null body or null dataJson is reported as failure with the format-error
					// text; a null list inside dataJson is passed on and handled as an empty page.
					if (data == null || data.dataJson == null)
					{
						if (loadmore)
						{
							msg.what = MSG_LOAD_MORE_FAILED;
						}
						else
						{
							msg.what = MSG_REFRESH_FAILED;
						}
						msg.obj = getString(R.string.http_connect_data_format_error);
					}
					else
					{
						if (loadmore)
						{
							msg.what = MSG_LOAD_MORE_SUCCESS;
						}
						else
						{
							msg.what = MSG_REFRESH_SUCCESS;
						}
						msg.obj = data.dataJson.list;
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailedResponse(HttpBaseFailedResult data) {
					if (handler == null || isFinishing()) return;

					if (!loadmore) {
						hideLoading();
					}

					Message msg = handler.obtainMessage();
					if (loadmore) {
						msg.what = MSG_LOAD_MORE_FAILED;
					} else {
						msg.what = MSG_REFRESH_FAILED;
					}
					msg.obj = data.getReason();
					handler.sendMessage(msg);
				}
			}), SearchResultActivity.this, param);

			// Saved when the request is sent, not when it succeeds; load more saves the same
			// keyword again, which only refreshes its time.
			if (searchType == SearchParam.SEARCH_TYPE_KEYWORD) {
				saveSearchHistory(keywords);
			}
		}
	}

	/**
	 * 加载想要搜索的推荐词
	 *
	 * @param associate 关键字
	 */
	private void loadAssociate(String associate) {
		// Set before the request so the Handler accepts its reply; a search reply arriving first
		// clears it.
		associating = true;
		SearchAssociateParam param = new SearchAssociateParam();
		param.keywords = associate;
		SearchApi.getSearchAssociate(new HttpResponseListener <>(SearchAssociateResult.class, new HttpResponseListener.ResponseCallback() {
			@Override
			public void onSuccessResponse(Object responseInfo) {
				handleAssociateResult((SearchAssociateResult) responseInfo);
			}

			public void handleAssociateResult(SearchAssociateResult data) {
				if (handler == null || isFinishing()) return;

				Message msg = handler.obtainMessage();
				if (data == null || data.dataJson == null) {
					msg.what = MSG_ASSOCIATE_FAILED;
					msg.obj = getString(R.string.http_connect_data_format_error);
				} else {
					msg.what = MSG_ASSOCIATE_SUCCESS;
					msg.obj = data.dataJson;
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailedResponse(HttpBaseFailedResult data) {
				if (handler == null || isFinishing()) return;

				Message msg = handler.obtainMessage();
				msg.what = MSG_ASSOCIATE_FAILED;
				msg.obj = data.getReason();
				handler.sendMessage(msg);
			}
		}), SearchResultActivity.this, param);
	}

	/**
	 * 保存搜索关键字历史记录
	 *
	 * @param keyword
	 */
	private void saveSearchHistory(String keyword)
	{
		if (!TextUtils.isEmpty(keyword) && searchHistoryCache != null)
		{
			// An existing entry only has its time updated, so repeated searches never add
			// duplicates or count toward the limit.
			SearchHistoryMapping oldHistory = searchHistoryCache.findByKeyword(keyword);
			if (oldHistory != null)
			{
				// 已经存在的历史记录就更新时间
				oldHistory.time = System.currentTimeMillis();
				searchHistoryCache.updateByKeyword(keyword, oldHistory);
			}
			else
			{
				// 新来的历史记录
				SearchHistoryMapping newHistory = new SearchHistoryMapping();
				newHistory.keyword = keyword;
				newHistory.time = System.currentTimeMillis();

				// 查看一下保存的历史记录是否已经超大，大了就删除最旧的历史记录
				long keywordCount = searchHistoryCache.count();
				// Example: with 19 entries the new one is inserted to make 20; with 20 the oldest
				// is deleted first, so the count stays at 20.
				if (keywordCount < MAX_HISTORY_SIZE)
				{
					searchHistoryCache.insert(newHistory);
				}
				else
				{
					List <SearchHistoryMapping> histories = searchHistoryCache.findOldest(1);
					if (histories != null && histories.size() > 0)
					{
						searchHistoryCache.deleteByKeyword(histories.get(0).keyword);
					}
					searchHistoryCache.insert(newHistory);
				}
			}
		}
	}

	/**
	 * 清空输入的关键字
	 */
	private void clearKeyword() {
		if (etSearch != null) {
			// Goes through the watcher: the clear button and associate list are hidden and no
			// associate request is made for empty text.
			etSearch.setText("");
		}

		showKeyboard();
	}

	/**
	 * 根据输入框作搜索
	 */
	private void performSearch() {
		String keywords = getKeyword();
		if (TextUtils.isEmpty(keywords)) {
			ToastUtils.showToast(this, getString(R.string.tv_search_activity_search_keyword_empty));
		} else {
			setAssociateVisible(false);

			// Repeating the last searched text hides the suggestions but sends no request.
			if (!keywords.equals(lastKeyword)) {
				searchType = SearchParam.SEARCH_TYPE_KEYWORD;
				searchKeyword(keywords, false);
			}
		}
	}

	/**
	 * 从输入框获取搜索关键字
	 *
	 * @return
	 */
	private String getKeyword() {
		// Trimmed text; null only when the search box is missing from the layout.
		return etSearch != null ? etSearch.getText().toString().trim() : null;
	}

	/**
	 * 设置清除按钮是否可见
	 *
	 * @param visible 是否可见
	 */
	private void setClearButtonVisible(boolean visible) {
		if (ivDelete != null) {
			ivDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		if (etSearch != null)
		{
			inputMethodManager.showSoftInput(etSearch, 0);
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		if (etSearch != null)
		{
			inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		}
	}

	/**
	 * 设置联想列表是否可见
	 *
	 * @param visible 是否可见
	 */
	private void setAssociateVisible(boolean visible) {
		if (recyclerViewAssociate != null) {
			recyclerViewAssociate.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置输入框的文字
	 *
	 * @param keyword
	 */
	private void setKeywordText(String keyword) {
		if (etSearch != null && !TextUtils.isEmpty(keyword)) {
			// setText triggers the watcher, so callers set ignoreNextTextChange beforehand; the
			// cursor is then moved to the end of the text.
			etSearch.setText(keyword);
			Editable editable = etSearch.getText();
			Selection.setSelection(editable, editable.length());
		}
	}

	/**
	 * 搜索输入文字改变监听
	 */
	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Uses trimmed text, so whitespace-only input keeps the clear button hidden.
			if (!TextUtils.isEmpty(s.toString().trim())) {
				setClearButtonVisible(true);
			} else {
				setClearButtonVisible(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The flag is consumed by one change, then cleared so later typing requests
			// associations again.
			if (ignoreNextTextChange) {
				ignoreNextTextChange = false;
			} else {
				// Untrimmed text is used here, so whitespace-only input still shows the list and
				// sends an associate request.
				String key = etSearch.getText().toString();
				if (!TextUtils.isEmpty(key)) {
					setAssociateVisible(true);
					if (associateAdapter != null) {
						// The list is shown at once with the adapter given the typed text, before
						// the associate reply fills in new words.
						associateAdapter.setKeyword(key);
					}
					loadAssociate(key);
				} else {
					setAssociateVisible(false);
				}
			}
		}
	}
}
