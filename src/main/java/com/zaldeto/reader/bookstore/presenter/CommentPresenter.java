package com.zaldeto.reader.bookstore.presenter;

/**
 * 评论presenter
 */
public interface CommentPresenter {

    /**
     * In BookReviewCommentPresenter, isRefresh true sends results to showComments and false sends
     * them to showMoreComments.
     */
    void loadBookComments(boolean isRefresh);

    void loadChapterComments(boolean isRefresh, String chapterId);

}
