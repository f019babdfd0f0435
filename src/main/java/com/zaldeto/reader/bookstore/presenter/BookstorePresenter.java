/*
 * Declares the operations a bookstore screen calls on its presenter: reloading and paging data,
 * clearing banner and recommend lists, opening sections, and acting on single items chosen by
 * position.
 */
package com.zaldeto.reader.bookstore.presenter;

/**
 * 书城presenter: what RecommendFragment drives through BookstorePresenterImpl.
 */
public interface BookstorePresenter {

    void refreshData();

    void fetchNewData();

    void resetCurrentPage();

    void loadMoreData();

    void loadBottomData();

    void clearBanners();

    void clearRecommends();

    void openSearch();

    void openCategory();

    void openRank();

    void openFreeBooks();

    void openFinishedBooks();

    void openMaleTopic();

    void openFemaleTopic();

    void release();

    /**
     * The interface sets no range for position, so each implementation decides what an
     * out-of-range value does.
     */
    void removeRecommend(int position);

    void openRecommend(int position);

    void openBanner(int position);
}
