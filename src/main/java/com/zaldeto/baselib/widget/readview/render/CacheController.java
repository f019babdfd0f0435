/*
 * Declares the outside operations on a page bitmap cache: loading a page by position, reloading or
 * redrawing the current page, and redrawing every cached page.
 */
package com.zaldeto.baselib.widget.readview.render;

/**
 * 封装页面绘制缓存对外的操作
 */

public interface CacheController {

    /**
     * 加载指定页到内存
     */
    void loadPage(int position, boolean resetCurrent);

    /**
     * 更新当前页缓存
     */
    void loadCurrent(boolean reuseBitmaps);

    /**
     * 重新加载当前页
     */
    void reloadCurrent();

    /**
     * 重绘当前页
     * @param keepBitmaps 为false时重新创建位图
     */
    void refreshCurrent(boolean keepBitmaps);
    /**
     * keepBitmaps has the same meaning as in refreshCurrent, applied to every cached page.
     */
    void refreshAll(boolean keepBitmaps);


    /**
     * 绘制当前页
     */
    void drawCurrent();
    /**
     * 绘制所有缓存页
     */
    void drawAll();




}
