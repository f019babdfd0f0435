/*
 * Shared base for the reader's page setters. It owns the text, large text, header, footer and
 * border paints, the measured view and content box, spacing, page-turn flags and background
 * bitmaps, and serves them through the layout-state getters. Setters change paints and fields in
 * place. measure pulls the view size and content margins from ReadView and recomputes the content
 * box, whose width paginate uses to break text into lines. Page-mode changes go through
 * switchPageMode, which resets the touch index and tells the listener if one is set. copyTo hands
 * most of this state by reference to another setter, as ContentPaintSetter.copy does.
 */
package com.zaldeto.baselib.widget.readview.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.R;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.readview.ReadView;
import com.zaldeto.baselib.widget.readview.model.Chapter2;
import com.zaldeto.baselib.widget.readview.model.IntroBlock;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.pageturn.PageDelegate;

import java.util.ArrayList;

/**
 *
 * 绘制设置
 *
 */
public abstract class PaintSetter<ChapterData extends Chapter2, Page extends ReadPage> implements PageSetter<Page>, PageLayoutState<ChapterData> {

    public static final String ENCODING = "UTF-8";

    /**
     * Used when a negative page mode reaches setPageMode or applyPageMode.
     */
    protected static final int DEFAULT_PAGE_MODE = 5;

    /**
     * isBackgroundEnabled returns this constant, so it is true for every instance.
     */
    private static final boolean DEFAULT_ENABLED = true;

    /**
     * In dp; paginate converts it to pixels for each block's bottom margin.
     */
    private static final int BOTTOM_MARGIN = 40;

    private static final float DEFAULT_SCALE = 1f;

    private static final int DEFAULT_OFFSET = 0;

    /**
     * Extra block height in dp that paginate adds outside landscape; landscape uses
     * DEFAULT_OFFSET, 0.
     */
    private static final int PORTRAIT_OFFSET = 22;

    private static final String TAG = "PaintSetter";

    /**
     * Package-visible so ContentPaintSetter can copy from it; copyTo shares it by reference, so a
     * change made through one setter shows in all copies.
     */
    Paint textPaint;

    /**
     * Kept 5sp larger than textPaint by setTextSize and shares its typeface and color.
     */
    Paint largeTextPaint;

    private Paint headerPaint;

    private Paint footerPaint;

    private Paint borderPaint;

    /**
     * Starts at 1; setLineSpacing clamps it to 0 or more.
     */
    int lineSpacing;

    private float underlineWidth;

    /**
     * Starts at 1, so a first measure that reports any other size recomputes the content box.
     */
    private int viewWidth;

    private int viewHeight;

    private int marginTop;
    private int marginLeft;
    private int marginRight;
    private int marginBottom;
    private int contentHeight;
    /**
     * Zero until measure sees a change; paginate breaks lines at this width.
     */
    private int contentWidth;
    /**
     * Set only by setLineSpacing and copyTo, from textPaint's metrics at that moment.
     */
    private int lineHeightPx;


    /**
     * Starts at -1 so the first setPageMode with any valid mode always applies it.
     */
    private int pageMode = -1;

    /**
     * Null until setPageListener runs; switchPageMode checks for null before notifying.
     */
    private PageDelegate pageListener;

    protected final ReadView readView;

    private int touchIndex = -1;

    private boolean tapReversed;

    /**
     * Filled in place by measure; the same array is shared with copies.
     */
    private int[] screenLocation;

    private Context context;

    /**
     * Stored by setBackgroundWithAlpha and returned by getBackgroundDrawable; this is separate
     * from the drawable given to setBackground.
     */
    private Drawable decorationDrawable;

    private int decorationAlpha;

    private float paragraphSpacing;

    private boolean lockPage;

    private boolean autoScroll;

    private Drawable cachedDrawable;

    /**
     * Bitmap currently used as the page background; it starts as a blank screen-sized bitmap and
     * setBackgroundBitmap can swap it temporarily.
     */
    private Bitmap pageBackground;

    /**
     * Last bitmap stored by setBackground; null until then, and it is what restoreBackgroundBitmap
     * copies back into pageBackground.
     */
    private Bitmap backgroundBitmap;

    private Bitmap startHandleBitmap;

    private Bitmap endHandleBitmap;

    /**
     * Builds everything eagerly: five paints, a screen-sized bitmap and both handle bitmaps, all
     * through the application context.
     */
    public PaintSetter(ReadView readView) {
        screenLocation = new int[2];
        context = BaseApplication.getContext();
        // One dp in whole pixels, as getDimensionPixelSize rounds it.
        underlineWidth = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.dp_1);
        lineSpacing = 1;
        viewWidth = viewHeight = 1;
        this.readView = readView;


        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setSubpixelText(true);
        textPaint.setFilterBitmap(true);

        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setSubpixelText(true);
        headerPaint.setFilterBitmap(true);

        footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        footerPaint.setSubpixelText(true);
        footerPaint.setFilterBitmap(true);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        largeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        largeTextPaint.setSubpixelText(true);
        largeTextPaint.setFilterBitmap(true);


        pageBackground = createBitmap();
        // The casts require both resources to be bitmap drawables; any other drawable type fails
        // with ClassCastException.
        startHandleBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.global_select_button_left)).getBitmap();
        endHandleBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.global_select_button_right)).getBitmap();

    }


    @Override
    public void setPageListener(@NonNull PageDelegate listener) {
        // Only stores the listener; the current mode reaches it on the next mode change.
        pageListener = listener;
    }

    @Override
    public void setPageMode(@IntRange(from = 0) int pageMode) {
        // The annotation only guides lint; negative values still arrive and are replaced by
        // DEFAULT_PAGE_MODE, 5, not 0.
        if (pageMode < 0) {
            pageMode = DEFAULT_PAGE_MODE;
        }

        // The same mode skips the listener; applyPageMode always notifies.
        if (pageMode != this.pageMode) {
            switchPageMode(pageMode, true);
        }
    }

    @Override
    public void applyPageMode(@IntRange(from = 0) int pageMode) {
        if (pageMode < 0) {
            pageMode = DEFAULT_PAGE_MODE;
        }
        // Notifies even when pageMode is already the current mode.
        switchPageMode(pageMode, true);

    }

    private void switchPageMode(int mode, boolean now) {

        if (now) {
            // Every caller here passes true, so switching the mode always clears the touch index.
            resetTouchIndex();
        }
        // Stored before notifying, so a listener that reads getPageMode sees the new value.
        pageMode = mode;

        if (pageListener != null) {
            // Without a listener only the mode is stored.
            pageListener.setPageMode(pageMode, tapReversed);
        }
    }

    @Override
    public int getPageMode() {
        return pageMode;
    }


    @Override
    public PageDelegate getPageListener() {
        return pageListener;
    }


    @Override
    public void setTypeface(Typeface typeface) {
        // Only the two body paints change; header and footer keep their typeface.
        textPaint.setTypeface(typeface);
        largeTextPaint.setTypeface(typeface);
    }

    @Override
    public void setTextSize(float paintSize) {
        textPaint.setTextSize(paintSize);
        largeTextPaint.setTextSize(paintSize + DeviceUtils4.spToPx(BaseApplication.getContext(), 5));
    }

    @Override
    public void setTextColor(int color) {
        textPaint.setColor(color);
        largeTextPaint.setColor(color);
    }

    @Override
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    @Override
    public void setFooterColor(int color) {
        footerPaint.setColor(color);
    }

    @Override
    public void setBackgroundWithAlpha(Drawable drawable, int alpha) {
        decorationDrawable = drawable;
        decorationAlpha = alpha;
    }

    @Override
    public void setParagraphSpacing(float spacing) {
        paragraphSpacing = spacing;
    }

    @Override
    public void setHeaderColor(int color) {
        headerPaint.setColor(color);
    }

    @Override
    public void setFooterTextSize(float size) {
        footerPaint.setTextSize(size);
    }

    @Override
    public void setHeaderTextSize(float size) {
        headerPaint.setTextSize(size);
    }

    /**
     * Negative input is logged and treated as 0; e.g. metrics 50 plus spacing 10 gives
     * lineHeightPx 60.
     */
    @Override
    public void setLineSpacing(int lineSpacing) {
        if (lineSpacing < 0) {
            DebugLog.error(TAG, "setTextLineSpacing param \"lineSpacing\" < 0");
            lineSpacing = 0;
        }
        this.lineSpacing = lineSpacing;
        lineHeightPx = Math.round(textPaint.getFontMetricsInt(null) + this.lineSpacing);
    }

    /**
     * A null drawable is ignored. For drawables that are neither bitmap nor color drawables, the
     * view background changes but no bitmap is stored.
     */
    @Override
    public void setBackground(Drawable drawable) {
        if (drawable != null) {
            Bitmap bitmap = null;
            readView.setBackground(drawable);
            if (drawable instanceof BitmapDrawable) {
                // The drawable's own bitmap is used at whatever size it has.
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof ColorDrawable) {
                int color = ((ColorDrawable) drawable).getColor();
                // Color drawables are painted into a new screen-sized bitmap.
                bitmap = createBitmap();
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(color);
            }
            if (bitmap != null) {
                // When the page shows the stored background, both fields switch to the new bitmap;
                // after setBackgroundBitmap they differ, so the temporary one stays. At start they
                // also differ (null versus the blank bitmap), so the first call leaves
                // pageBackground as it is.
                if (backgroundBitmap == pageBackground) {
                    backgroundBitmap = bitmap;
                    pageBackground = bitmap;
                } else {
                    backgroundBitmap = bitmap;
                }
            }
        }
    }

    @Override
    public void setTapReversed(boolean reversed) {
        tapReversed = reversed;
        // Calls the listener directly, so setPageListener must have run first.
        pageListener.setTapReversed(tapReversed);
    }


    @Override
    public void setLockPage(boolean lock) {
        this.lockPage = lock;
    }

    @Override
    public void setAutoScroll(boolean scroll) {
        autoScroll = scroll;
    }

    /**
     * Recomputes only when one of the six values differs from the stored ones. Example: width 1080
     * with left and right margins of 40 gives contentWidth 1000.
     */
    @Override
    public void measure() {
        int viewHeight = readView.getViewHeight();
        int viewWidth = readView.getViewWidth();

        int marginLeft = readView.getContentMarginLeft();
        int marginRight = readView.getContentMarginRight();
        int marginTop = readView.getContentMarginTop();
        int marginBottom = readView.getContentMarginBottom();

        if (viewWidth != this.viewWidth
                || viewHeight != this.viewHeight
                || marginLeft != this.marginLeft
                || marginRight != this.marginRight
                || marginTop != this.marginTop
                || marginBottom != this.marginBottom) {

            contentHeight = viewHeight - marginTop - marginBottom;
            this.contentWidth = viewWidth - marginLeft - marginRight;

            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
            this.marginTop = marginTop;
            this.marginBottom = marginBottom;

            // The window location is refreshed only on a change, so a view that moves without
            // resizing keeps its old coordinates.
            readView.getReadView().getLocationInWindow(screenLocation);
        }
    }

    private void resetTouchIndex() {
        touchIndex = -1;
    }


    /**
     * Returns null for null or empty text. paraSpace is added to the font metrics to form the line
     * height. Lines are cut greedily at contentWidth, so with contentWidth 0 before measure, every
     * line holds one code point.
     */
    IntroBlock paginate(String text, Paint paint, final int paraSpace) {
        IntroBlock introBlock = null;
        if (!TextUtils.isEmpty(text)) {
            introBlock = new IntroBlock();
            introBlock.text = text;
            introBlock.bottomMargin = DeviceUtils4.dipToPx(BaseApplication.getContext(), BOTTOM_MARGIN);
            introBlock.lineHeight = Math.round(paint.getFontMetricsInt(null) + paraSpace);
            if (introBlock.lines == null) {
                introBlock.lines = new ArrayList<>();
            }

            // 按内容宽度把文字拆成多行
            String str = text;
            if (str.length() > 0) {
                while (str.length() > 0) {
                    // Returns how many characters, measured forward, fit within contentWidth.
                    int index = paint.breakText(str, true, contentWidth, null);
                    // When nothing fits, the line takes one character so the text still advances.
                    if (index <= 0) {
                        // Taking a whole code point keeps a surrogate pair together.
                        index = Character.charCount(str.codePointAt(0));
                    }
                    introBlock.lines.add(str.substring(0, index));
                    // Each pass removes the taken prefix, so the loop ends once every character is
                    // on a line.
                    str = str.substring(index);

                }
            }

            int additionalHeight = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? DeviceUtils4.dipToPx(BaseApplication.getContext(), DEFAULT_OFFSET) : DeviceUtils4.dipToPx(BaseApplication.getContext(), PORTRAIT_OFFSET);
            // Example at density 3 in portrait: lineHeight 60 over 10 lines plus 66px offset plus
            // 120px bottom margin gives 600 + 66 + 120 = 786.
            introBlock.height = introBlock.lineHeight * introBlock.lines.size() + additionalHeight + introBlock.bottomMargin;
        }
        return introBlock;
    }

    /**
     * Screen-sized; tries ARGB_4444 first and falls back to RGB_565 when that returns null.
     */
    private Bitmap createBitmap() {

        int screenWidth = DeviceUtils4.getScreenWidth(BaseApplication.getContext());

        int screenHeight = DeviceUtils4.getScreenHeight(BaseApplication.getContext());

        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        }
        return bitmap;
    }


    /**
     * Copies by reference: paints, screenLocation, bitmaps, listener and drawables are shared, so
     * changing a paint through either setter affects both. backgroundBitmap, context and
     * cachedDrawable are not copied, and the target keeps its own final readView.
     */
    public void copyTo(PaintSetter paintSetter) {
        paintSetter.startHandleBitmap = startHandleBitmap;
        paintSetter.endHandleBitmap = endHandleBitmap;

        paintSetter.pageMode = pageMode;
        paintSetter.tapReversed = tapReversed;
        paintSetter.lineSpacing = lineSpacing;
        paintSetter.pageBackground = pageBackground;
        paintSetter.underlineWidth = underlineWidth;
        paintSetter.textPaint = textPaint;
        paintSetter.borderPaint = borderPaint;
        paintSetter.headerPaint = headerPaint;
        paintSetter.footerPaint = footerPaint;
        paintSetter.viewWidth = viewWidth;
        paintSetter.viewHeight = viewHeight;
        paintSetter.contentHeight = contentHeight;
        paintSetter.contentWidth = contentWidth;
        paintSetter.marginLeft = marginLeft;
        paintSetter.marginRight = marginRight;
        paintSetter.marginTop = marginTop;
        paintSetter.marginBottom = marginBottom;
        paintSetter.lineHeightPx = lineHeightPx;
        paintSetter.touchIndex = touchIndex;
        paintSetter.pageListener = pageListener;
        paintSetter.screenLocation = screenLocation;
        paintSetter.decorationDrawable = decorationDrawable;
        paintSetter.decorationAlpha = decorationAlpha;
        paintSetter.paragraphSpacing = paragraphSpacing;
        paintSetter.lockPage = lockPage;
        paintSetter.autoScroll = autoScroll;
        paintSetter.largeTextPaint = largeTextPaint;
    }


    @Override
    public Paint getTextPaint() {
        return textPaint;
    }

    @Override
    public Paint getLargeTextPaint() {
        return largeTextPaint;
    }

    @Override
    public Paint getBorderPaint() {
        return borderPaint;
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public int getMarginTop() {
        return marginTop;
    }

    @Override
    public int getMarginLeft() {
        return marginLeft;
    }

    @Override
    public int getContentMarginRight() {
        return marginRight;
    }

    @Override
    public int getContentMarginBottom() {
        return marginBottom;
    }

    @Override
    public int getLineHeightPx() {
        return lineHeightPx;
    }

    @Override
    public float getUnderlineWidth() {
        return underlineWidth;
    }

    @Override
    public Bitmap getPageBackground() {
        return pageBackground;
    }

    @Override
    public boolean isBackgroundEnabled() {
        return DEFAULT_ENABLED;
    }

    @Override
    public int[] getScreenLocation() {
        return screenLocation;
    }

    @Override
    public Bitmap getStartHandleBitmap() {
        return startHandleBitmap;
    }

    @Override
    public Bitmap getEndHandleBitmap() {
        return endHandleBitmap;
    }

    @Override
    public int getDecorationAlpha() {
        return decorationAlpha;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return decorationDrawable;
    }

    @Override
    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    @Override
    public Paint getFooterPaint() {
        return footerPaint;
    }

    @Override
    public Paint getHeaderPaint() {
        return headerPaint;
    }

    @Override
    public boolean isLockPage() {
        return lockPage;
    }

    @Override
    public boolean isAutoScroll() {
        return autoScroll;
    }

    @Override
    public boolean isTapReversed() {
        return tapReversed;
    }

    @Override
    public ReadView getReadView() {
        return readView;
    }

    @Override
    public int getLineSpacing() {
        return lineSpacing;
    }


    /**
     * Swaps in another background; backgroundBitmap still holds the stored one for
     * restoreBackgroundBitmap.
     */
    @Override
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        pageBackground = null;
        pageBackground = backgroundBitmap;
    }

    @Override
    public void restoreBackgroundBitmap() {
        // Puts back the bitmap from setBackground; if none was ever stored, pageBackground becomes
        // null.
        pageBackground = backgroundBitmap;
    }

    /**
     * Returns a size, not a ratio: targetSize times 1 when nonzero, else 40 percent of sourceSize;
     * e.g. (0, 500) gives 200 and (300, 500) gives 300.
     */
    public static float computeScale(int targetSize, int sourceSize) {
        if (targetSize == 0) {
            return sourceSize * 0.4f;
        } else {
            return targetSize * DEFAULT_SCALE;
        }
    }
}
