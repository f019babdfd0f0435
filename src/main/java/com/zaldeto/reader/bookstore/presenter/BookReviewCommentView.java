/*
 * Screen contract for the comment presenter: full and appended comment lists, their matching error
 * paths, a loading indicator, and isFinishing, which the presenter checks before touching the
 * view.
 */
package com.zaldeto.reader.bookstore.presenter;

import com.zaldeto.reader.bookstore.mapping.comment.BookReviewCommentWrap;
import com.zaldeto.reader.common.base.BaseMarker;

/**
 * 评论view
 */
public interface BookReviewCommentView extends BaseMarker {

    void showMoreComments(BookReviewCommentWrap comments);

    void showComments(BookReviewCommentWrap comments);

    void showEmptyView();

    void showMoreError(String reason);

    void showError(String reason);

    void showNetworkError();

    /**
     * BookReviewCommentPresenter calls this only when a load starts with isLoadMore false.
     */
    void showLoading();

    void hideLoading();

    boolean isFinishing();
}
