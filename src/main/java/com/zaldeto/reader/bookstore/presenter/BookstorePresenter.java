package com.zaldeto.reader.bookstore.presenter;

/**
 * 书城presenter: what RecommendFragment drives through BookstorePresenterImpl.
 */
public interface BookstorePresenter {

    void refreshData();

    void loadMoreData();

    void cancelRequests();

    void loadRecommendData();

    void loadHotRecommend();

    void cancelRefresh();

    void cancelLoadMore();

    void reloadBanners();

    void loadRankList();

    void loadSubjectList();

    void loadFreeList();

    void loadFinishedList();

    void loadNewList();

    void loadTopList();

    void loadOtherList();

    void switchCategory(int position);

    void loadCategory(int position);

    void showCategory(int position);
}
