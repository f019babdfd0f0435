/*
 * Lists the actions of the book detail screen as one flat interface; every member returns nothing
 * except isLoading and addToBookshelf, which return boolean. Books are mostly passed by string id,
 * while the two ticket dialogs take a whole BaseBook.
 */
package com.zaldeto.reader.bookstore.presenter;

import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.common.callback.BookDetailSource;

/**
 * What the book detail page asks of its presenter: loading the page, opening other pages and
 * dialogs, praising reviews and comments, and adding the book to the shelf.
 */
public interface BookstoreView {
    /**
     * Comments and reviews are praised through separate methods, each taking its own id.
     */
    void praiseComment(String commentId);
    void showCommentDialog(String bookId);

    void openBookshelf();
    void openCatalogue();

    void openGenuineRead(String bookId, String bookName, String coverUrl, String authorName);
    void openRewardRank(String bookId, String bookName);
    void praiseReview(String reviewId);

    void showMonthTicketDialog(BaseBook book);
    void showRecommendTicketDialog(BaseBook book);
    void openSubject(RelatedSubjectBookWrap wrap);
    void showRewardDialog(String bookId, String bookName);
    /**
     * Takes a requestCode along with the book data, as openReviewDetail also does.
     */
    void openAllComments(String bookId, String bookCover, int commentCount, int requestCode);
    void openRecommendReason(RecommendReason reason);
    void openHotSearch(HotSearch hotSearch);

    void downloadBook();
    void initData();
    void openBookstore();
    void openSearch();
    /**
     * The same BookDetailSource type is also passed to showMessageWithCallback.
     */
    void openBookDetail(String bookId, BookDetailSource bookDetailSource);
    void shareBook();

    /**
     * addToBookshelf tells whether the book was added.
     */
    boolean isLoading();
    boolean addToBookshelf();

    void release();

    void openSearchResult(String key);
    void openReviewDetail(int position, int requestCode);

    void openCategory(String categoryId, String categoryName);

    void showScoreDialog(String bookId);
    void showMessageWithCallback(String message, BookDetailSource bookDetailSource);

    void loadTopReviews(boolean initialLoad);
}
