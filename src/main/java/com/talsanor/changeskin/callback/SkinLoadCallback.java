/*
 * SkinManager.loadSkin calls onLoadStart first, then either success or failure.
 */
package com.talsanor.changeskin.callback;

/**
 * 加载皮肤包
 */
public interface SkinLoadCallback {

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailed();
}
