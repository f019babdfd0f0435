/*
 * Connects the search screen to a SearchModelImpl. It starts the hot-search and history loads,
 * forwards associated-word lookups and user actions to the model, and relays results or error
 * messages back to the view. A non-null view is required at construction, and the model is built
 * from the given context. Data loads answer through callbacks, while search, history selection,
 * deletion and association actions are handed to the model with no view update here.
 */
package com.zaldeto.reader.bookstore.presenter;

import android.content.Context;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.bookstore.mvp.model.SearchModel;
import com.zaldeto.reader.bookstore.mvp.model.SearchModelImpl;
import com.zaldeto.reader.bookstore.presenter.callback.HistoryCallback;
import com.zaldeto.reader.bookstore.presenter.callback.HotSearchCallback;
import com.zaldeto.reader.bookstore.presenter.callback.KeywordCallback;
import com.zaldeto.reader.bookstore.view.SearchView;

import java.util.List;

/**
 * 搜索presenterImpl
 */
public class SearchPresenterImpl implements SearchPresenter {
    private SearchView searchView;
    private SearchModel searchModel;
    private static final String TAG = "SearchPresenterImpl";
    private Context context;

    public SearchPresenterImpl(SearchView searchView, Context context) {
        this.searchView = null;
        this.searchModel = null;
        this.context = null;
        this.searchView = searchView;
        // A null view throws before the model is created or the context is stored.
        if (this.searchView == null) {
            throw new RuntimeException("SearchPresenterImpl constructor error: ISearchView is null");
        } else {
            this.searchModel = new SearchModelImpl(context);
            this.context = context;
        }
    }

    @Override
    public void initData() {
        // Without a network, nothing is requested. The view hides its loading state and toasts
        // the no-network message.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            // showLoading runs before both requests start. Hot searches and history load through
            // separate callbacks, and each callback calls hideLoading before showing its own data or
            // error.
            this.searchView.showLoading();
            // Hot searches are requested before history; because both callbacks call hideLoading,
            // it runs twice per initData once both requests answer.
            this.fetchHotSearches();
            this.loadHistory();
        } else {
            this.searchView.hideLoading();
            this.searchView.showMessage(this.context.getString(R.string.http_no_net_error));
            // The failure is also logged under TAG.
            DebugLog.error(TAG, "initData error: network unavailable");
        }

    }

    /**
     * Results go to showHotSearches; on failure only the model's message is toasted and no list
     * method is called.
     */
    private void fetchHotSearches() {
        this.searchModel.loadHotSearch(new HotSearchCallback() {
            @Override
            public void onLoaded(List<HotSearch> data) {
                // hideLoading comes first on success and on failure, before the data or message is
                // shown.
                SearchPresenterImpl.this.searchView.hideLoading();
                SearchPresenterImpl.this.searchView.showHotSearches(data);
            }

            @Override
            public void onFailed(String error) {
                SearchPresenterImpl.this.searchView.hideLoading();
                SearchPresenterImpl.this.searchView.showMessage(error);
            }
        });
    }

    /**
     * Also public through SearchPresenter, so it can run on its own; it calls hideLoading even
     * when no showLoading came before it.
     */
    @Override
    public void loadHistory() {
        this.searchModel.loadHistory(new HistoryCallback() {
            @Override
            public void onLoaded(List<SearchHistoryMapping> mappings) {
                SearchPresenterImpl.this.searchView.hideLoading();
                SearchPresenterImpl.this.searchView.showHistory(mappings);
            }

            @Override
            public void onFailed(String errorMsg) {
                SearchPresenterImpl.this.searchView.hideLoading();
                SearchPresenterImpl.this.searchView.showMessage(errorMsg);
            }
        });
    }

    @Override
    public void fetchAssociate(String keyword) {
        // The keyword is passed after the callback; lookups never touch the loading indicator.
        this.searchModel.fetchAssociate(new KeywordCallback() {
            @Override
            public void onLoaded(List<String> data) {
                SearchPresenterImpl.this.searchView.showAssociateWords(data);
            }

            @Override
            public void onFailed(String error) {
                // On failure the view gets null, not an empty list, so showAssociateWords has to accept
                // null.
                SearchPresenterImpl.this.searchView.showAssociateWords(null);
            }
        }, keyword);
    }

    @Override
    public void search(String item) {
        // Only the model is called; the view is not refreshed here.
        this.searchModel.search(item);
    }

    @Override
    public void openHotSearch(HotSearch item) {
        this.searchModel.openHotSearch(item);
    }

    @Override
    public void clearHistory() {
        // Unlike deleteHistory, this method refreshes the view itself.
        this.searchModel.clearHistory();
        // After the model clears stored history, null clears the shown history, and the
        // cleared-history message is toasted.
        this.searchView.showHistory(null);
        this.searchView.showMessage(this.context.getString(R.string.toast_search_activity_clear_search_history));
    }

    @Override
    public void searchHistory(int position) {
        // Positions are passed to the model unchanged, with no range check here.
        this.searchModel.searchHistory(position);
    }

    @Override
    public void deleteHistory(int position) {
        // No view call follows, unlike clearHistory.
        this.searchModel.deleteHistory(position);
    }

    @Override
    public void searchAssociate(int position) {
        this.searchModel.searchAssociate(position);
    }

    @Override
    public void release() {
        // Only the model is released; the view and context references stay set.
        this.searchModel.release();
    }
}
