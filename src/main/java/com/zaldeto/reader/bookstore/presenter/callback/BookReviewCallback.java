package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentWrap;

/**
 * Callback interface for book review data.
 */
public interface BookReviewCallback {

    /**
     * Delivers the loaded review wrapper; failures arrive through onReviewsFailed.
     */
    void onReviewsLoaded(BookReviewCommentWrap wrap);

    void onReviewsFailed(String error);
}
