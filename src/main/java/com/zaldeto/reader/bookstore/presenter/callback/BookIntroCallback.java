package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.mapping.bookdetail.BookIntroduction;

/**
 * Callback interface for book introduction/detail data.
 */
public interface BookIntroCallback {

    /**
     * Delivers the loaded introduction; failures arrive through onIntroFailed.
     */
    void onIntroLoaded(BookIntroduction intro);

    void onIntroFailed(String error);
}
