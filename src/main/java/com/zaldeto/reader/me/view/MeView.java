package com.zaldeto.reader.me.view;

import com.zaldeto.reader.me.presenter.BannerPresenter;

import java.util.List;

/**
 * View contract for a banner header: its image urls, auto-scroll, presenter and visibility.
 */
public interface MeView {

    void startAutoScroll();

    void clearBanners();

    void setBannerImageUrls(List<String> result);

    void stopAutoScroll();

    void pauseAutoScroll();

    void bindPresenter(BannerPresenter bannerPresenter);

    void refresh();

    void setVisible(boolean isVisibleToUser);
}
