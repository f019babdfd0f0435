package com.zaldeto.reader.bookstore.presenter;

/**
 * 评论presenter
 */
public interface CommentPresenter {

    /**
     * In BookReviewCommentPresenter, isLoadMore true sends results to showMoreComments and false
     * sends them to showComments.
     */
    void loadBookComments(boolean isLoadMore);

    void loadChapterComments(boolean isLoadMore, String chapterId);

}
