package com.zaldeto.reader.bookstore.presenter.callback;

import java.util.List;

/**
 * Callback interface for keyword data.
 */
public interface KeywordCallback {

    /**
     * SearchPresenterImpl passes null when the response carries no keyword data.
     */
    void onLoaded(List<String> list);

    void onFailed(String msg);
}
