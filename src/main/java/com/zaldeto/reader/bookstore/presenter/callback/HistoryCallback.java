package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;

import java.util.List;

/**
 * Callback interface for search history data.
 */
public interface HistoryCallback {

    void onLoaded(List<SearchHistoryMapping> list);

    /**
     * SearchPresenterImpl calls this only when the history database is unavailable.
     */
    void onFailed(String msg);
}
