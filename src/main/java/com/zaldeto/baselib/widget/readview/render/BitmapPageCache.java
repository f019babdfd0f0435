package com.zaldeto.baselib.widget.readview.render;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.drawer.BaseDrawer;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;
import com.zaldeto.baselib.widget.readview.paging.PageBuilder;

/**
 * 分页渲染页面缓存
 */

public interface BitmapPageCache<Reader extends PageLayoutState, Computer extends PageBuilder, Page extends ReadPage> {

    /**
     * 设置上下文
     */
    void setReader(@NonNull Reader pageReader);

    /**
     * 设置分页计算器
     */
    void setComputer(@NonNull Computer pageComputer);

    /**
     * 清除所有缓存
     */
    void clearCache();

    /**
     * 切换到下一页
     */
    void turnNextPage();

    /**
     * 切换到上一页
     */
    void turnPrePage();

    /**
     * 返回用于绘制的drawer对象
     */
    BaseDrawer getDrawer();


    /**
     * 位图缓存结构
     *
     * @param <Page> 关联数据结构
     */
    class CachedPage<Page extends ReadPage> {

        /**
         * 页面位图
         */
        Bitmap bitmap;

        /**
         * 页面数据
         */
        public Page page;
    }

    /**
     * 加载3页结果回调
     *
     * @param <Page> 关联数据结构
     */
    interface TriplePageCallback<Page extends ReadPage> {

        /**
         * 加载到3页数据时
         *
         * @param prev 上页
         * @param cur  当前页
         * @param next 下一页
         */
        void onEntriesLoaded(CachedPage<Page> prev, CachedPage<Page> cur, CachedPage<Page> next);
    }

    /**
     * 加载1页结果回调
     *
     * @param <Page> 关联数据结构
     */
    interface SinglePageCallback<Page extends ReadPage> {

        /**
         * 加载到页面数据时
         *
         * @param page 页面
         */
        void onPageLoaded(CachedPage<Page> page);
    }

    /**
     * 上/下页结果回调
     *
     * @param <Page> 关联数据结构
     */
    interface PageListener<Page extends ReadPage> {

        /**
         * In LocalDrawCache this runs on a worker thread with a newly created bitmap, and the
         * cached slots are left unchanged. The page may be null when the shown page already
         * reaches the end.
         */
        public void onNextLoaded(CachedPage<Page> page);

        /**
         * Also runs on a worker thread. The page is null when the current slot's first page starts
         * at index 0.
         */
        public void onPrevLoaded(CachedPage<Page> page);
    }


}
