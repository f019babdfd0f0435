package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedBookWrap;

/**
 * Callback interface for related book data.
 */
public interface RelatedBookCallback {

    /**
     * Delivers the related book wrapper; failures arrive through onRelatedFailed.
     */
    void onRelatedLoaded(RelatedBookWrap wrap);

    void onRelatedFailed(String error);
}
