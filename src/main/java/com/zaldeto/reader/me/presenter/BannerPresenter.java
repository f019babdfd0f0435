/*
 * Contract for loading and reloading banners and handling banner clicks.
 */
package com.zaldeto.reader.me.presenter;

/**
 * @描述  推荐页Banner
 */
public interface BannerPresenter {
    void start();
    void reload();

	void onBannerClick(int position);
}
