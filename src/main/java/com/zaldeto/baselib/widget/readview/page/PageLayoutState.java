/*
 * Read side of a page setter: paints, view and content sizes, margins, spacing, background and
 * handle bitmaps, and page-turn flags. It also declares layoutChapter for one chapter type and
 * measure to refresh sizes. PaintSetter implements all of this except layoutChapter, which each
 * subclass supplies for its own chapter type.
 */
package com.zaldeto.baselib.widget.readview.page;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.zaldeto.baselib.widget.readview.ReadView;
import com.zaldeto.baselib.widget.readview.model.Chapter2;
import com.zaldeto.baselib.widget.readview.model.IntroBlock;
import com.zaldeto.baselib.widget.readview.pageturn.PageDelegate;

public interface PageLayoutState<ChapterData extends Chapter2> {

    Paint getTextPaint();

    Paint getLargeTextPaint();

    Paint getHeaderPaint();

    Paint getFooterPaint();

    Paint getBorderPaint();

    int getContentWidth();

    int getContentHeight();

    int getViewWidth();

    int getViewHeight();


    int getMarginTop();

    int getMarginLeft();


    int getContentMarginRight();

    int getContentMarginBottom();


    int getLineHeightPx();


    int getLineSpacing();

    float getUnderlineWidth();


    /**
     * The implementations shown return null when there is nothing to lay out.
     */
    IntroBlock layoutChapter(ChapterData data);


    Bitmap getPageBackground();

    /**
     * In PaintSetter this swaps the page background, and restoreBackgroundBitmap brings back the
     * bitmap last stored by setBackground, which is null if none was stored.
     */
    void setBackgroundBitmap(Bitmap backgroundBitmap);

    void restoreBackgroundBitmap();

    boolean isBackgroundEnabled();


    PageSetter.StyleFactory getStyleFactory();

    int[] getScreenLocation();

    Bitmap getStartHandleBitmap();

    Bitmap getEndHandleBitmap();

    int getDecorationAlpha();

    Drawable getBackgroundDrawable();

    float getParagraphSpacing();


    void setPageListener(@NonNull PageDelegate listener);

    /**
     * Size getters hold initial values until this runs; PaintSetter recomputes only when the view
     * size or a margin has changed.
     */
    void measure();

    int getPageMode();

    PageDelegate getPageListener();

    boolean isLockPage();

    boolean isAutoScroll();

    boolean isTapReversed();

    ReadView getReadView();
}
