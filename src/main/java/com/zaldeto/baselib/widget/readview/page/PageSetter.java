/*
 * Write side of the page settings: typeface, sizes, colors, spacing, background, page mode and
 * touch flags. It also holds the page-turn mode constants and the factory that builds a PageItem
 * for a page. The type parameter fixes which page type the style factory receives.
 */
package com.zaldeto.baselib.widget.readview.page;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;

import com.zaldeto.baselib.widget.readview.model.ReadPage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分页接口
 *
 */
public interface PageSetter<Page extends ReadPage> {

    int DEFAULT_PAGE_INDEX = 5;


    int DEFAULT_PAGE_COUNT = 1;

    /**
     * 默认文字大小
     */
    float DEFAULT_TEXT_SIZE = 14f;

    /**
     * 默认背景颜色
     */
    int DEFAULT_BACKGROUND_COLOR = android.R.color.white;

    int DEFAULT_TEXT_COLOR = Color.BLACK;

    /**
     * 默认最大页数
     */
    int DEFAULT_MAX_PAGE = 999;

    /**
     * 设置样式工厂
     *
     */
    void setStyleFactory(StyleFactory<Page> factory);

    /**
     * 设置字体
     *
     */
    void setTypeface(Typeface typeface);

    /**
     * 设置翻页模式
     */
    void setPageMode(@IntRange(from = 0) int pageMode);

    /**
     * 设置翻页模式，模式未变时也通知
     *
     */
    void applyPageMode(@IntRange(from = 0) int pageMode);

    /**
     * 设置分割线的颜色
     *
     */
    void setBorderColor(int color);

    /**
     * 设置页眉颜色
     *
     */
    void setHeaderColor(int color);

    /**
     * 设置页脚颜色
     *
     */
    void setFooterColor(int color);

    /**
     * 设置文字大小
     *
     */
    void setTextSize(float size);

    /**
     * 设置页眉文字大小
     *
     */
    void setHeaderTextSize(float size);

    /**
     * 设置页脚文字大小
     */
    void setFooterTextSize(float size);

    /**
     * 设置文字颜色
     *
     */
    void setTextColor(int color);

    /**
     * 设置行间距
     *
     */
    void setLineSpacing(int lineSpacing);

    /**
     * 设置段落间距
     *
     */
    void setParagraphSpacing(float spacing);

    /**
     * 设置背景
     */
    void setBackground(Drawable background);

    /**
     * 设置装饰图及其透明度
     *
     */
    void setBackgroundWithAlpha(Drawable background, int alpha);

    /**
     * 点击翻页方向是否反转
     *
     */
    void setTapReversed(boolean reversed);

    /**
     * 锁定页面
     *
     */
    void setLockPage(boolean lock);

    /**
     * 自动滚动
     *
     */
    void setAutoScroll(boolean scroll);


    /**
     * Source-only annotation grouping the modes, which run from 1 to 5; MODE_NONE is 5, the same
     * value PaintSetter falls back to for negative modes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntRange(from = 0)
    @interface PageAnimMode {

        int MODE_SIMULATION = 1;

        /**
         * Each mode is the previous one plus one, so inserting a mode shifts every later value.
         */
        int MODE_COVER = MODE_SIMULATION + 1;

        int MODE_SLIDE = MODE_COVER + 1;

        int MODE_SCROLL = MODE_SLIDE + 1;

        int MODE_NONE = MODE_SCROLL + 1;
    }

    /**
     * Builds a PageItem from a page of the given type; FilePageSource's factory returns an empty
     * item.
     */
    interface StyleFactory<Page extends ReadPage> {

        PageItem create(Page page);
    }
}
