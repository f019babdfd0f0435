package com.zaldeto.reader.me.view;

import com.zaldeto.reader.me.presenter.BannerPresenter;

import java.util.List;

/**
 * View contract for the "me" page: loading, banner, empty or content states.
 */
public interface MeView {

    void showLoading();

    void hideLoading();

    void setBannerImageUrls(List<String> result);

    void showEmpty();

    void showContent();

    void bindUser(BannerPresenter bannerPresenter);

    void refresh();

    void setVisible(boolean isVisibleToUser);
}
