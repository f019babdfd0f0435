/*
 * Searches the text of one book and hands the chosen hit back to the activity that launched it.
 * The caller uses start to pass the book id, an initial keyword and a SearchMode value, and reads
 * the result with getSearchTextResult. onCreate builds a SearchTextPresenter for the book, finds
 * the views and runs a first search when a keyword was supplied. The presenter reports back
 * through showSearchResults, which keeps the list that onItemClick indexes into. Load-more
 * requests repeat the same search with append set to true.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.baselib.widget.pulltorefresh.RefreshLayout;
import com.zaldeto.baselib.widget.recyclerview.VerticalRecyclerView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.SearchTextAdapter;
import com.zaldeto.reader.bookshelf.bean.SearchText;
import com.zaldeto.reader.bookshelf.presenter.SearchResultView;
import com.zaldeto.reader.bookshelf.presenter.SearchTextPresenter;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.ui.commonview.LoadingStatusView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 书内文字搜索，选中结果后返回给调用方
 */
public class SearchTextActivity extends BaseFragmentActivity implements View.OnClickListener, RefreshLayout.OnLoadMoreListener, VerticalRecyclerView.OnItemClickListener, SearchResultView {

    private SearchTextAdapter resultAdapter;
    private SearchTextPresenter searchPresenter;
    private String bookId;
    private String keyword;
    /**
     * One of the SearchMode values; decides whether search() calls searchFile or searchChapters.
     */
    private int searchType;
    /**
     * The latest list passed to showSearchResults, so a tapped adapter position maps straight to a
     * hit; it stays null until the first result arrives.
     */
    private List<SearchText> searchTexts;

    /**
     * Source retention makes this annotation compile-time only; its int constants are the values
     * carried in the EXTRA_TYPE extra.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchMode {
        int MODE_FILE = 0;
        int MODE_CHAPTERS = 1;
    }

    /**
     * binded views
     */
    private ImageButton backButton = null;
    private EditText searchEdit = null;
    private TextView searchButton = null;
    private LoadingStatusView loadingStatusView = null;
    private RefreshLayout refreshLayout = null;
    private ImageView deleteButton = null;

    private static final String RESULT_EXTRA_SEARCH_TEXT = "INTENTERESULT_SELECT_SEARCHTEXT";
    private static final String EXTRA_BOOK_ID = "INTENT_BOOK_ID";
    private static final String EXTRA_KEYWORD = "INTENT_KEYWORD";
    private static final String EXTRA_TYPE = "INTENT_TYPE";


    /**
     * The same limit is applied twice: by the input filter on the edit box, and to the keyword
     * passed in by the caller, which fillKeyword cuts down to this length.
     */
    private static final int MAX_KEYWORD_LENGTH = 40;
    private static final int MSG_SEARCH = 1;

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The watcher keeps a trimmed copy of the text so the delete button appears only when
            // there is something besides whitespace; search() later reads the untrimmed text
            // again.
            keyword = charSequence.toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                setDeleteVisible(true);
            } else {
                setDeleteVisible(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit cancels a queued MSG_SEARCH, so a search queued earlier does not run with
            // text that is now out of date.
            if (handler.hasMessages(MSG_SEARCH)) {
                handler.removeMessages(MSG_SEARCH);
            }
        }
    }

    /**
     * Built on the main thread as a field initialiser, so handleMessage runs on the UI thread and
     * may touch views; MSG_SEARCH starts a fresh search, not an appended one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH) {
                search(false);
            }
        }
    };

    /**
     * Does nothing when activity is null; otherwise it starts this screen for a result, and the
     * caller's onActivityResult receives requestCode.
     */
    public static void start(Activity activity, String bookId, String keyword, int type, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, SearchTextActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_BOOK_ID, bookId);
            bundle.putString(EXTRA_KEYWORD, keyword);
            bundle.putInt(EXTRA_TYPE, type);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reads the hit that onItemClick put into the result intent; data has to be the intent
     * returned with RESULT_OK.
     */
    public static SearchText getSearchTextResult(Intent data) {
        return data.getParcelableExtra(RESULT_EXTRA_SEARCH_TEXT);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read and the presenter is built before super.onCreate because they need
        // no views, while bindViews and fillKeyword look views up and so follow it.
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        // A missing type extra falls back to searching the book file.
        searchType = getIntent().getIntExtra(EXTRA_TYPE, SearchMode.MODE_FILE);

        searchPresenter = new SearchTextPresenter(this, bookId);

        super.onCreate(savedInstanceState);
        bindViews();
        fillKeyword();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_text;
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_return);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
            setDeleteVisible(false);
        }

        searchEdit = (EditText) findViewById(R.id.et_search);
        if (searchEdit != null) {
            searchEdit.clearFocus();
            searchEdit.setHint(getString(R.string.bookread_selecttext_search_hint));
            searchEdit.addTextChangedListener(new SearchTextWatcher());
            // LengthLimitFilter gets the maximum length and a message string, which it presumably
            // shows when input runs past MAX_KEYWORD_LENGTH.
            InputFilter[] filters = {new LengthLimitFilter(this, MAX_KEYWORD_LENGTH, getString(R.string.bookread_selecttext_search_key_max_length))};
            searchEdit.setFilters(filters);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                    boolean result = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Load-more is turned back on before a new search, because
                        // showSearchResults turns it off once a previous query reports no more
                        // data.
                        refreshLayout.setLoadMoreEnable(true);
                        search(false);
                        result = true;
                    }
                    return result;
                }
            });
        }

        searchButton = (TextView) findViewById(R.id.tv_search);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }

        loadingStatusView = (LoadingStatusView) findViewById(R.id.loading_status_view);
        // The empty-state view starts out with the empty message; showSearchResults later shows or
        // hides it depending on whether hits came back.
        loadingStatusView.showStatus(R.mipmap.global_air_data, getString(R.string.bookread_selecttext_search_empty));

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout_search);
        refreshLayout.setOnLoadMoreListener(this);
        if (refreshLayout != null) {
            resultAdapter = new SearchTextAdapter(this);
            refreshLayout.setAdapter(resultAdapter);
            refreshLayout.setOnItemClickListener(this);
        }

        findViewById(R.id.tv_search_by_browser).setOnClickListener(this);
    }

    /**
     * Puts the caller's keyword in the edit box and searches right away. A 50-character keyword is
     * cut to its first 40 characters, and a 40-character one takes the substring branch with no
     * change. The cursor is moved to the end of the text.
     */
    private void fillKeyword() {
        if (searchEdit != null) {
            if (!TextUtils.isEmpty(keyword)) {
                if (MAX_KEYWORD_LENGTH > keyword.length()) {
                    searchEdit.setText(keyword);
                } else {
                    searchEdit.setText(keyword.substring(0, MAX_KEYWORD_LENGTH));
                }
                searchEdit.setSelection(searchEdit.getText().toString().length());
                search(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibtn_return) {
            finish();
        } else if (id == R.id.iv_delete) {
            // Clearing the text fires the watcher, which hides the delete button again.
            searchEdit.setText("");
        } else if (id == R.id.tv_search) {
            refreshLayout.setLoadMoreEnable(true);
            search(false);
        } else if (id == R.id.tv_search_by_browser) {
            // Sends the current keyword to a web search by formatting it into a string resource
            // and opening that URI with ACTION_VIEW; the keyword is the watcher's trimmed copy.
            Uri uri = Uri.parse(getString(R.string.baidu_search_match, keyword));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    protected void onDestroy() {
        // Views are set to null so that presenter callbacks arriving after destruction hit the
        // null checks in showSearchResults rather than detached views.
        backButton = null;
        searchEdit = null;
        searchButton = null;
        loadingStatusView = null;
        refreshLayout = null;

        searchPresenter.release();

        super.onDestroy();
    }

    /**
     * Reads the live edit text, so the search uses exactly what is on screen. Empty text only
     * shows a toast. A searchType other than MODE_FILE or MODE_CHAPTERS sends nothing. append is
     * false for a new query and true when onLoadMore asks for the next batch.
     */
    private void search(boolean append) {
        keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showToast(this, getString(R.string.tv_search_activity_search_keyword_empty));
        } else {
            if (searchType == SearchMode.MODE_FILE) {
                if (searchPresenter != null) {
                    searchPresenter.searchFile(keyword, append);
                }
            } else if (searchType == SearchMode.MODE_CHAPTERS) {
                if (searchPresenter != null) {
                    searchPresenter.searchChapters(keyword, append);
                }
            }
        }
    }

    private void setDeleteVisible(boolean show) {
        if (deleteButton != null) {
            deleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showSearchResults(List<SearchText> results, boolean noMoreData) {
        // The list is stored even when it is null or empty, and onItemClick indexes this field, so
        // it has to match the adapter's contents.
        searchTexts = results;
        if (loadingStatusView != null) {
            if (results == null || results.isEmpty()) {
                loadingStatusView.setVisibility(View.VISIBLE);
            } else {
                loadingStatusView.setVisibility(View.GONE);
            }
            // The adapter is only refreshed inside the loadingStatusView check, so once onDestroy
            // has cleared the views no adapter update takes place.
            if (resultAdapter != null) {
                resultAdapter.setSearchTexts(results);
            }
        }

        if (refreshLayout != null) {
            // Finishes the load-more spinner and disables further paging when the presenter says
            // no more data exists; for example, noMoreData true turns load-more off until the next
            // new search turns it on again.
            refreshLayout.finishLoadMore(true, noMoreData);
            refreshLayout.setLoadMoreEnable(noMoreData ? false : true);
        }
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /***************************************************************************************************************************************
     * 加载更多
     ***************************************************************************************************************************************/

    @Override
    public void onLoadMore() {
        search(true);
    }

    /***************************************************************************************************************************************
     * 点击条目
     ***************************************************************************************************************************************/
    @Override
    public void onItemClick(View view, int pos) {
        // The launching intent is reused as the result carrier; the caller takes the hit out with
        // getSearchTextResult after RESULT_OK comes back.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(RESULT_EXTRA_SEARCH_TEXT, searchTexts.get(pos));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
