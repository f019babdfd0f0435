/*
 * Plain holder for one item placed on a page: screen position, offsets, a bitmap with its size,
 * optional link data and a count source. Fields are public and set by callers; the constructor
 * fills only position.
 */
package com.zaldeto.baselib.widget.readview.page;

import android.graphics.Bitmap;

/**
 * 页面视图
 *
 */
public class PageItem {

    /**
     * 链接信息
     */
    public interface LinkInfo {
        String getURL();

        String getText();

        int getType();

        int getAction();
    }

    /**
     * 获取数量提供者
     */
    public interface CountProvider {
        int getCount();
    }

    /**
     * 屏幕上的位置
     */
    public int[] position;

    /**
     * 相对左边位置
     */
    public int left;

    /**
     * 相对上面位置
     */
    public int top;

    /**
     * 位图
     */
    public Bitmap bitmap;

    /**
     *链接信息
     */
    public LinkInfo link;

    /**
     * 位图大小
     */
    public int width;
    public int height;

    /**
     * 数量提供者
     */
    public CountProvider counter;

    public PageItem() {
        position = new int[2];
    }
}
