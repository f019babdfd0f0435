/*
 * Declares the search screen's operations, which return results through callbacks: loading hot
 * searches and history, fetching keyword suggestions, and opening searches.
 */
package com.zaldeto.reader.bookstore.mvp.model;

import com.zaldeto.reader.bookstore.presenter.callback.HistoryCallback;
import com.zaldeto.reader.bookstore.presenter.callback.HotSearchCallback;
import com.zaldeto.reader.bookstore.presenter.callback.KeywordCallback;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;

/**
 * In SearchModelImpl, the position arguments index the lists last delivered through
 * loadHistory and fetchAssociate.
 */
public interface SearchModel {

    void clearHistory();

    void searchHistory(int index);

    void openHotSearch(HotSearch search);

    void loadHotSearch(HotSearchCallback callback);

    void fetchAssociate(KeywordCallback callback, String keyword);

    void loadHistory(HistoryCallback callback);

    void search(String keyword);

    /**
     * In SearchModelImpl, release closes the history database and drops both lists, so index-based
     * calls do nothing until the lists are loaded again.
     */
    void release();

    void deleteHistory(int index);

    void searchAssociate(int index);
}
