package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.mapping.search.HotSearch;

import java.util.List;

/**
 * Callback interface for hot search keyword results.
 */
public interface HotSearchCallback {

    /**
     * SearchPresenterImpl passes null when nothing was cached or returned.
     */
    void onLoaded(List<HotSearch> list);

    void onFailed(String msg);
}
