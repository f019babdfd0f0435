package com.zaldeto.reader.bookstore.presenter;

import com.zaldeto.reader.bookshelf.bean.BaseBook;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RelatedSubjectBookWrap;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendReason;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.common.callback.BookDetailSource;

/**
 * Display and state hooks for bookstore screens. The interface only declares rendering calls and
 * state queries; it sets no threading rule of its own.
 */
public interface BookstoreView {
    void showTitle(String title);
    void showSubtitle(String desc);

    void showHeader();
    void showFooter();

    void showSection(String title, String desc, String url, String statId);
    void showSectionTitle(String title, String statId);
    void showEmptyMessage(String message);

    void showBook(BaseBook book);
    void showBookItem(BaseBook book);
    void showRelatedBooks(RelatedSubjectBookWrap wrap);
    void showPair(String title, String desc);
    void showSearchResult(String url, String logKey, int searchType, int searchStyle);
    void showRecommendReason(RecommendReason reason);
    void showHotSearch(HotSearch result);

    void showEmpty();
    void showLoading();
    void showContent();
    void showRetry();
    void showBookList(String title, BookDetailSource bookDetailSource);
    void hideLoading();

    /**
     * State queries the caller can check before starting another load or showing an empty state.
     */
    boolean isLoading();
    boolean isEmptyState();

    void refresh();

    void showError(String message);
    void showPageRange(int start, int end);

    void showBookListTitle(String title, String more);

    void showMessage(String message);
    void showMessageWithCallback(String message, BookDetailSource bookDetailSource);

    void setRefreshing(boolean isRefresh);
}
