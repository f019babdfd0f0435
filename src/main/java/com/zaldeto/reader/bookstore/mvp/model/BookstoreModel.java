package com.zaldeto.reader.bookstore.mvp.model;

import com.zaldeto.reader.bookstore.presenter.callback.BannerCallback;
import com.zaldeto.reader.bookstore.presenter.callback.RecommendCallback;

/**
 * Operations the bookstore view drives: page, banner, recommendation, category and tab loading,
 * plus lifecycle hooks for pausing, resuming and tearing down.
 */
public interface BookstoreModel {

    void cancelRefresh();

    void loadPageWithFlags(int page, boolean[] flags);

    void loadRecommend(RecommendCallback callback);

    void refresh();

    void loadCategory(int category);

    void loadBanners(BannerCallback callback);

    void cancelRequests();

    void switchTab(int index);

    void loadTabs(BannerCallback callback);

    void onPause();

    void onResume();

    void onDestroy();

    void startLoading();

    void stopLoading();

    void showEmpty();

    void showError();

    void reload();

    void loadPage(int flags);

    void loadBannersAndRecommend(BannerCallback callback);
}
