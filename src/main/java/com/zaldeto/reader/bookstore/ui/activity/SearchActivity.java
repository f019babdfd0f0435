/*
 * Runs the book-store search screen: it wires the input box, search button, history list with a
 * header and footer, and a list of suggested words, and hands every user action to a
 * SearchPresenter, which calls back through the SearchView methods (showHistory, showHotSearches,
 * showAssociateWords, loading and message). Typing flows through SearchTextWatcher, which toggles
 * the delete icon and asks the presenter for suggestions, while doSearch, history clicks and
 * suggestion clicks all end in presenter search calls. The presenter must be created in initData
 * before any text is set, since the watcher uses it. A broadcast receiver registered in onCreate
 * and removed in onDestroy, together with goToRecommendFriends, drives a flow that can open the
 * login screen, the profile screen and the recommended-friends list, based on login state and
 * stored sex values.
 */
package com.zaldeto.reader.bookstore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.FlowLayout;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.adapter.SearchHistoryAdapter;
import com.zaldeto.reader.bookstore.adapter.SearchKeywordAdapter;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.bookstore.mapping.search.SearchParam;
import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;
import com.zaldeto.reader.bookstore.presenter.SearchPresenter;
import com.zaldeto.reader.bookstore.presenter.SearchPresenterImpl;
import com.zaldeto.reader.bookstore.view.SearchView;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.me.ui.activity.RecommendFriendListActivity;
import com.zaldeto.reader.me.ui.childview.ImproveInfoActivity;
import com.zaldeto.reader.me.ui.childview.PostGiftRoseInfoDialog;

import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, SearchView {

    /**
     * 搜索请求码
     **/
    public static final int REQUEST_CODE_SEARCH = 100;

    private static final String TAG = "SearchActivity";

    private static final String EXTRA_RECOMMEND_KEYWORD = "recommendKeyword";

    /**
     * Passed to LengthLimitFilter on the input box, together with the toast text that filter is
     * given.
     */
    private static final int MAX_KEYWORD_LENGTH = 30;

    private ImageButton returnButton = null;

    private EditText searchEditText = null;

    private TextView searchButton = null;

    private LoadingStatusView loadingStatusView = null;

    private VerticalRecyclerView searchRecyclerView = null;

    private FlowLayout hotSearchFlowLayout = null;

    private LinearLayout hotSearchLayout = null;

    private TextView clearHistoryButton = null;

    private ImageView deleteButton = null;

    private RecyclerView associateRecyclerView = null;

    private View footerView = null;

    private SearchPresenter searchPresenter = null;

    /**
     * Written by SearchTextWatcher.onTextChanged with the trimmed text; doSearch and
     * afterTextChanged read their own locals rather than this field.
     */
    private String keyword = null;

    private SearchHistoryAdapter searchHistoryAdapter = null;

    private SearchKeywordAdapter associateAdapter = null;

    private InputMethodManager inputMethodManager = null;

    /**
     * Built when the activity object is constructed, so it posts to the looper of that thread;
     * used for the delayed keyboard show and the delayed empty-history refresh.
     */
    private Handler handler = new Handler();

    private MyBroadcast broadcastReceiver;

    /**
     * Does nothing when context is null; the keyword is put into the extras even when null, and
     * initData skips searching when it is null or empty.
     */
    public static void start(Context context, String recommendKeyword) {
        if (context != null) {
            Intent intent = new Intent(context, SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_RECOMMEND_KEYWORD, recommendKeyword);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Order matters: views are looked up first so that initData can set recommended text and have
     * the watcher and doSearch find the input box.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initData();
        registerLoginReceiver();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    /**
     * Each lookup is null-checked, so a layout that lacks a view skips its listener and setup
     * instead of failing.
     */
    private void initViews() {
        returnButton = (ImageButton) findViewById(R.id.ibtn_return);
        if (returnButton != null) {
            returnButton.setOnClickListener(this);
        }

        searchEditText = (EditText) findViewById(R.id.et_search);
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(new SearchTextWatcher());
            // Input is limited through LengthLimitFilter with the 30-character cap and a toast
            // message string; the cut-off behaviour lives in that filter.
            searchEditText.setFilters(new InputFilter[]{new LengthLimitFilter(this, MAX_KEYWORD_LENGTH, getString(R.string.toast_search_activity_search_keyword_max_length))});
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME search action is consumed; any other action returns false, so
                    // the editor keeps its default handling.
                    boolean consume = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        doSearch();
                        consume = true;
                    }
                    return consume;
                }
            });
        }

        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
            // Hidden at start because the box is empty; onTextChanged shows it again once
            // non-blank text is typed.
            setDeleteButtonVisible(false);
        }

        searchButton = (TextView) findViewById(R.id.tv_search);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }

        associateRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_associate);
        if (associateRecyclerView != null) {
            associateRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            associateAdapter = new SearchKeywordAdapter(this);
            associateAdapter.setOnKeywordClickListener(associateClickListener);
            associateAdapter.setOnItemClickListener(associateItemClickListener);
            associateRecyclerView.setAdapter(associateAdapter);

            // The suggestion list stays hidden until afterTextChanged sees text or
            // showAssociateWords confirms a non-blank keyword.
            setAssociateVisible(false);
        }

        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);

        searchRecyclerView = (VerticalRecyclerView) findViewById(R.id.verticalrecyclerview_search);
        if (searchRecyclerView != null) {
            searchHistoryAdapter = new SearchHistoryAdapter(this);
            searchHistoryAdapter.setOnItemClickListener(historyItemClickListener);
            searchHistoryAdapter.setOnDeleteListener(deleteClickListener);
            searchRecyclerView.setAdapter(searchHistoryAdapter);

            // The header holds the hot-search block and the clear-history button, so those fields
            // stay null if the header fails to inflate.
            View headerView = LayoutInflater.from(this).inflate(R.layout.item_search_history_headerview, null);
            if (headerView != null) {
                hotSearchLayout = (LinearLayout) headerView.findViewById(R.id.ll_hot_search);
                if (hotSearchLayout != null) {
                    // Kept gone until showHotSearches gets a non-empty list.
                    hotSearchLayout.setVisibility(View.GONE);
                }
                hotSearchFlowLayout = (FlowLayout) headerView.findViewById(R.id.flowlayout_hot_search);
                clearHistoryButton = (TextView) headerView.findViewById(R.id.tv_clear_search_history);
                if (clearHistoryButton != null) {
                    clearHistoryButton.setOnClickListener(this);
                }
                searchRecyclerView.addHeaderView(headerView);
            }

            DefaultItemAnimator animator = new DefaultItemAnimator();
            // A 300 ms remove animation plays when a single history item is removed in
            // deleteClickListener; the 500 ms delay there starts after it.
            animator.setRemoveDuration(300);
            searchRecyclerView.setItemAnimator(animator);
        }

        // Inflated once and reused; showHistory adds it as the footer when there is no history and
        // removes it otherwise.
        footerView = LayoutInflater.from(this).inflate(R.layout.footerview_without_search_history, null);
        if (footerView != null) {
            // Explicit RecyclerView params give the footer full width, since inflating with a null
            // parent leaves it without layout params from the XML.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);
        }
    }

    private void initData() {
        // The presenter has to exist before setText below, because the text watcher calls
        // searchPresenter.fetchAssociate without a null check.
        searchPresenter = new SearchPresenterImpl(this, this);
        searchPresenter.initData();

        // A recommended keyword from start() is typed into the box, which fires the text watcher
        // and its suggestion fetch, and is then searched at once.
        Bundle bundle = null;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                String recommendKeyword = bundle.getString(EXTRA_RECOMMEND_KEYWORD);
                if (searchEditText != null && !TextUtils.isEmpty(recommendKeyword)) {
                    searchEditText.setText(recommendKeyword);
                    doSearch();
                }
            }
        }

        // Assigned before the delayed task below runs, because showKeyboard calls this manager
        // without a null check.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The 500 ms delay lets the window settle before the soft keyboard is asked to show.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 500L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibtn_return:
                finish();
                break;
            case R.id.iv_delete:
                clearInput();
                break;
            case R.id.tv_search:
                doSearch();
                break;
            case R.id.tv_clear_search_history:
                clearSearchHistory();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for this request code, whatever resultCode is, empties the box and reloads
        // history from the presenter.
        if (requestCode == REQUEST_CODE_SEARCH) {
            clearInput();
            searchPresenter.loadHistory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs before searchEditText is cleared below, because hideKeyboard needs the field to
        // fetch the window token.
        hideKeyboard();
        // With these fields null, presenter callbacks that arrive after destroy fall through their
        // null checks and do nothing.
        returnButton = null;
        searchEditText = null;
        searchButton = null;
        loadingStatusView = null;
        searchRecyclerView = null;
        hotSearchLayout = null;
        hotSearchFlowLayout = null;
        clearHistoryButton = null;
        deleteButton = null;
        associateRecyclerView = null;
        footerView = null;
        searchHistoryAdapter = null;
        associateAdapter = null;
        handler = null;

        // Only a receiver created by registerLoginReceiver is unregistered.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void showLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingStatusView != null) {
            loadingStatusView.hide();
        }
    }

    @Override
    public void showMessage(String message) {
        // Empty or null messages show no toast.
        if (loadingStatusView != null && !TextUtils.isEmpty(message)) {
            ToastUtils.showToast(this, message);
        }
    }

    @Override
    public void showHotSearches(List<HotSearch> list) {
        if (hotSearchLayout != null) {
            // A null or empty list hides the whole hot-search block; otherwise chips are added to
            // the flow layout.
            if (list != null && list.size() > 0) {
                hotSearchLayout.setVisibility(View.VISIBLE);

                if (hotSearchFlowLayout != null) {
                    // One params object is shared by every chip, giving each a 12dp right and
                    // bottom gap.
                    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textViewParams.bottomMargin = DeviceUtils4.dipToPx(this, 12);
                    textViewParams.rightMargin = DeviceUtils4.dipToPx(this, 12);

                    // When the gender check passes, the extra chip from createBoyTagView goes
                    // first, and a view event is reported with the same label its click reports.
                    if (UserAccountManager.getInstance().isGenderMatched()) {
                        View view = createBoyTagView();
                        view.setLayoutParams(textViewParams);
                        hotSearchFlowLayout.addView(view);

                        StatReporter.reportEventPair(this, "View", "name", "rosehint4");
                    }

                    // Null entries are skipped, so a list of three items with one null adds two
                    // chips.
                    for (int i = 0; i < list.size(); i++) {
                        final HotSearch hotSearch = list.get(i);
                        if (hotSearch != null) {
                            TextView textView = new TextView(this);
                            textView.setLayoutParams(textViewParams);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setMaxLines(1);
                            textView.setMaxWidth(DeviceUtils4.dipToPx(this, 270));
                            textView.setPadding(DeviceUtils4.dipToPx(this, 14), DeviceUtils4.dipToPx(this, 8)
                                    , DeviceUtils4.dipToPx(this, 14), DeviceUtils4.dipToPx(this, 8));
                            // Tag-type entries get the red tag style; every other type gets the
                            // gray style on white.
                            if (hotSearch.type == SearchParam.SEARCH_TYPE_TAG) {
                                textView.setTextColor(getResources().getColor(R.color.red_FFE4493D));
                                textView.setBackgroundResource(R.drawable.btn_hot_search_tag_selector);
                            } else {
                                textView.setTextColor(getResources().getColor(R.color.gray_8D8D8D));
                                textView.setBackgroundResource(R.drawable.btn_white_bg_selector);
                            }
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            textView.setText(hotSearch.name);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (searchPresenter != null) {
                                        searchPresenter.openHotSearch(hotSearch);
                                    } else {
                                        DebugLog.error(TAG, "onHotSearchItemClick error: mSearchPresenter is null");
                                    }
                                }
                            });
                            hotSearchFlowLayout.addView(textView);
                        }
                    }
                }
            } else {
                hotSearchLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a single-line chip capped at 270dp with a leading icon; its click runs
     * goToRecommendFriends and reports a click event.
     */
    private View createBoyTagView() {
        TextView textView = new TextView(this);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setMaxWidth(DeviceUtils4.dipToPx(this, 270));
        textView.setPadding(DeviceUtils4.dipToPx(this, 14), DeviceUtils4.dipToPx(this, 7)
                , DeviceUtils4.dipToPx(this, 14), DeviceUtils4.dipToPx(this, 7));
        textView.setTextColor(getResources().getColor(R.color.blue_3181DF));
        textView.setBackgroundResource(R.drawable.btn_hot_search_tag_boy_selector);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(R.string.search_tag_boy);

        textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.seach_position_blue, 0, 0, 0);
        textView.setCompoundDrawablePadding(DeviceUtils4.dipToPx(this, 6));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRecommendFriends();

                StatReporter.reportEventPair(SearchActivity.this, "Click", "name", "rosehint4");
            }
        });
        return textView;
    }

    @Override
    public void showHistory(List<SearchHistoryMapping> list) {
        // Null and empty lists are treated the same: the clear button is disabled and the
        // empty-history footer is shown.
        boolean isEnableSearchHistory = (list != null && list.size() != 0);

        if (clearHistoryButton != null) {
            clearHistoryButton.setEnabled(isEnableSearchHistory);
        }
        if (searchRecyclerView != null) {
            if (isEnableSearchHistory) {
                // With history present, the footer is removed.
                searchRecyclerView.removeFootView(footerView);
            } else {
                // The footer is removed before it is added, so repeated empty results leave one
                // footer, not a stack of them.
                if (footerView != null) {
                    searchRecyclerView.removeFootView(footerView);
                }
                searchRecyclerView.addFootView(footerView);
            }
        }

        if (searchHistoryAdapter != null) {
            searchHistoryAdapter.setItems(list);
            searchHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAssociateWords(List<String> list) {
        if (associateRecyclerView != null) {
            // Suggestions are shown only while the trimmed input is non-empty; a result that
            // arrives after the box is cleared hides the list instead.
            if (!TextUtils.isEmpty(getKeyword())) {
                setAssociateVisible(true);
                if (associateAdapter != null) {
                    associateAdapter.setAssociateWords(list);
                    associateAdapter.notifyDataSetChanged();
                }
            } else {
                setAssociateVisible(false);
            }
        }
    }

    /**
     * Setting empty text fires the watcher, which hides the delete icon and the suggestion list.
     */
    private void clearInput() {
        if (searchEditText != null) {
            searchEditText.setText("");
        }
    }

    /**
     * An empty keyword shows a toast and is not saved; otherwise the keyword is passed to
     * search.
     */
    private void doSearch() {
        // Uses the trimmed text, so input of only spaces counts as empty and shows the
        // empty-keyword toast.
        String keyword = getKeyword();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToast(this, getString(R.string.tv_search_activity_search_keyword_empty));
        } else {
            if (searchPresenter != null) {
                searchPresenter.search(keyword);
            } else {
                DebugLog.error(TAG, "onSearchClick error: mSearchPresenter is null");
            }
        }
    }

    private void clearSearchHistory() {
        if (searchPresenter != null) {
            searchPresenter.clearHistory();
        } else {
            DebugLog.error(TAG, "onClearSearchHistoryClick error: mSearchPresenter is null");
        }
    }

    private String getKeyword() {
        // Returns null once onDestroy has cleared the input field; TextUtils.isEmpty treats that
        // null as empty for callers.
        return (searchEditText != null ? searchEditText.getText().toString().trim() : null);
    }

    private void setDeleteButtonVisible(boolean visible) {
        if (deleteButton != null) {
            deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setAssociateVisible(boolean visible) {
        if (associateRecyclerView != null) {
            associateRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The flag value 0 requests the keyboard with no extra show options.
     */
    private void showKeyboard() {
        if (searchEditText != null) {
            inputMethodManager.showSoftInput(searchEditText, 0);
        }
    }

    /**
     * Hides the keyboard using the input box's window token; nothing happens when the box is gone.
     */
    private void hideKeyboard() {
        if (searchEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * 历史搜索项点击事件监听器
     */
    private ItemClickListener historyItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The adapter position goes straight to the presenter, which resolves the history
            // entry itself.
            if (searchPresenter != null) {
                searchPresenter.searchHistory(position);
            } else {
                DebugLog.error(TAG, "mSearchHistoryItemClick error: mSearchPresenter is null");
            }
        }
    };

    /**
     * 删除图标点击事件监听器
     */
    private SearchHistoryAdapter.OnHistoryDeleteListener deleteClickListener = new SearchHistoryAdapter.OnHistoryDeleteListener() {
        @Override
        public void onDelete(int position) {
            if (searchPresenter != null) {
                // The presenter deletes the entry from its store while the adapter removes it from
                // the screen at once, so the list updates without a reload.
                searchPresenter.deleteHistory(position);
                if (searchHistoryAdapter != null) {
                    searchHistoryAdapter.removeItem(position);
                    // Notifies one slot past the data index, matching the one header view added in
                    // initViews; deleting item 0 notifies slot 1.
                    searchHistoryAdapter.notifyItemRemoved(position + 1);
                    // When the last entry goes, showHistory(null) is run after 500 ms, once the
                    // 300 ms remove animation ends, to disable the clear button and add the empty
                    // footer.
                    if (searchHistoryAdapter.getRealItemCount() == 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showHistory(null);
                            }
                        }, 500);
                    }
                }
            } else {
                DebugLog.error(TAG, "mOnDeleteClickListener error: mSearchPresenter is null");
            }
        }
    };

    /**
     * 强制搜索（点击联想关键词事件监听器）
     */
    private SearchKeywordAdapter.OnKeywordClickListener associateClickListener = new SearchKeywordAdapter.OnKeywordClickListener() {
        @Override
        public void onKeywordClick(View view, int position, String keyword) {
            // The keyword argument is not used; doSearch reads the current text from the input
            // box.
            doSearch();
        }
    };

    /**
     * 联想Item点击事件
     */
    private ItemClickListener associateItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (searchPresenter != null) {
                // The presenter maps the position to a suggested word.
                searchPresenter.searchAssociate(position);
            } else {
                DebugLog.error(TAG, "onSearchAssociateItemClick error: mSearchPresenter is null");
            }
        }
    };

    /**
     * 搜索键盘输入事件
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed text decides the delete icon, so typing only spaces keeps it hidden.
            keyword = s.toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                setDeleteButtonVisible(true);
            } else {
                setDeleteButtonVisible(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the untrimmed text, so input of only spaces still shows the list and starts a
            // fetch; showAssociateWords then hides the list because the trimmed keyword is empty.
            String keyword = searchEditText.getText().toString();

            if (!TextUtils.isEmpty(keyword)) {
                setAssociateVisible(true);
                if (associateAdapter != null) {
                    associateAdapter.setKeyword(keyword);
                }
                searchPresenter.fetchAssociate(keyword);
            } else {
                setAssociateVisible(false);
            }
        }
    }

    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These two action strings are the ones goToRecommendFriends passes to LoginActivity and
        // ImproveInfoActivity.
        intentFilter.addAction("ACTION_SEARCH_ACTIVITY_CIRCLE");
        intentFilter.addAction("ACTION_SEARCH_IMPROVED_INFO");

        broadcastReceiver = new MyBroadcast();
        broadcastReceiver.setListener(new MyBroadcast.OnReceiveListener() {
            @Override
            public void onBroadcastReceived(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();

                    // The first action sends a user who still has no sex set to the profile
                    // screen, tagged with the second action; the second action goes straight to
                    // the friends check.
                    if ("ACTION_SEARCH_ACTIVITY_CIRCLE".equals(action)) {
                        if (!UserAccountManager.getInstance().isSexSet()) {
                            // 完善用户信息 性别未设置
                            ImproveInfoActivity.start(context, "ACTION_SEARCH_IMPROVED_INFO");
                        } else {
                            showRecommendFriendsIfNeeded();
                        }
                    } else if ("ACTION_SEARCH_IMPROVED_INFO".equals(action)) {
                        // 已完善用户信息
                        showRecommendFriendsIfNeeded();
                    }
                }
            }
        });
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 跳转推荐好友列表
     */
    public void goToRecommendFriends() {
        // Checks run in order: not logged in opens login, no sex set opens the profile screen, and
        // otherwise the friends list opens only when the stored sex value is 1.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            LoginActivity.startWithFlagAndFrom(this, "ACTION_SEARCH_ACTIVITY_CIRCLE", 11);
        } else if (!UserAccountManager.getInstance().isSexSet()) {
            // 完善用户信息 性别未设置
            ImproveInfoActivity.start(this, "ACTION_SEARCH_IMPROVED_INFO");
        } else {
            int selectedSex = UserDataStore.getInstance().getUserInfor().sex;
            if (selectedSex == 1) {
                startActivity(new Intent(this, RecommendFriendListActivity.class));
            }
        }
    }

    /**
     * 选择与默认性别一致时，则跳转到推荐好友列表页
     */
    private boolean showRecommendFriendsIfNeeded() {
        boolean isShown = false;
        int defaultSex = AppConfigStore.getInstance().getDefaultSex();
        int selectedSex = UserDataStore.getInstance().getUserInfor().sex;
        // Both the default and the selected value must equal 1; then the friends list opens, the
        // gift dialog is shown, and true is returned.
        if (defaultSex == selectedSex && defaultSex == 1) {
            startActivity(new Intent(this, RecommendFriendListActivity.class));
            new PostGiftRoseInfoDialog(this).show();

            isShown = true;
        }
        return isShown;
    }
}
