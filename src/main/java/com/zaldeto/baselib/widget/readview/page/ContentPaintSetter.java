/*
 * Lays out chapter text into IntroBlocks and holds the paints, spacing and styles for unbought
 * pages, on top of the shared PaintSetter state. layoutChapter chooses a paint and a spacing by
 * chapter type and hands both to the inherited paginate, which breaks the text at the measured
 * content width. The two unbought paints are refilled from the base text and large text paints on
 * every getter call. That way, typeface and color follow the base paints while the size comes from
 * the unbought size. copy and clone produce a new setter that shares most of its objects with this
 * one.
 */
package com.zaldeto.baselib.widget.readview.page;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.widget.readview.ReadView;
import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.IntroBlock;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.PageState;

public class ContentPaintSetter extends PaintSetter<Chapter, PageData> implements PageStyleSetter, PaintProvider {

    /**
     * Stored and returned only; layoutChapter does not consult it.
     */
    private StyleFactory<PageData> styleFactory;

    public static final int DEFAULT_TEXT_SIZE2 = 13;

    public static final int DEFAULT_PADDING = 4;

    private static final String TAG = "GenuineReader";

    private static final int DEFAULT_TOP_MARGIN = 34;

    /**
     * Overwritten from textPaint on each getUnboughtTextPaint call; its current size is what
     * setUnboughtLineSpacing and getUnboughtLargeTextPaint read.
     */
    private Paint unboughtTextPaint = new Paint();

    private float unboughtTextSize;

    private int unboughtLineSpacing;

    /**
     * Font metrics of unboughtTextPaint plus the unbought spacing; set in setUnboughtLineSpacing
     * and carried over by copy.
     */
    private int lineHeight;

    private LineStyle lineStyle;

    private TitleStyle titleStyle;

    private ButtonStyle buttonStyle;

    /**
     * Refilled from largeTextPaint on each getUnboughtLargeTextPaint call, so callers get the same
     * object back every time.
     */
    private Paint unboughtLargeTextPaint = new Paint();

    /**
     * Window position of the last background view; clearing the view swaps in a new zero array, so
     * copies still holding the old array keep the old values.
     */
    private int[] location = new int[2];

    private Bitmap bitmap;

    /**
     * May be null; getPageState then hands out a fresh state instead.
     */
    private PageState pageState;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy instead of Object.clone, so this body never throws
        // CloneNotSupportedException.
        return copy();
    }

    public ContentPaintSetter(ReadView readView) {
        super(readView);
    }

    @Override
    public IntroBlock layoutChapter(Chapter chapter) {
        IntroBlock result;
        if (chapter == null) {
            result = null;
        } else {
            String content = chapter.getContent();

            // Any nonzero type takes the unbought path. Example: type 2 uses
            // getUnboughtLargeTextPaint with unboughtLineSpacing, while type 0 uses
            // getLargeTextPaint with lineSpacing.
            if (chapter.type != 0) {
                result = paginate(content, getUnboughtLargeTextPaint(), unboughtLineSpacing);
            } else {
                result = paginate(content, getLargeTextPaint(), lineSpacing);
            }
        }
        return result;
    }

    @Override
    public void setStyleFactory(StyleFactory<PageData> factory) {
        styleFactory = factory;
    }

    @Override
    public StyleFactory<PageData> getStyleFactory() {
        return styleFactory;
    }

    @Override
    public void setBackgroundView(View backgroundView) {
        if (backgroundView == null) {
            bitmap = null;
            location = new int[2];
        } else {
            // The bitmap and the location are read once here and are not refreshed until this is
            // called again.
            bitmap = ViewUtils.captureView(backgroundView);
            // Fills the existing array in place, so copies sharing it see the new position.
            backgroundView.getLocationInWindow(location);
        }
    }

    @Override
    public void setPageState(PageState pageState) {
        this.pageState = pageState;
    }

    @Override
    public void setUnboughtTextSize(float size) {
        unboughtTextSize = size;
        unboughtTextPaint.setTextSize(unboughtTextSize);
        // The large variant is 5sp above the unbought size in pixels; e.g. 40px plus 5sp at
        // density 3 (15px) gives 55px.
        unboughtLargeTextPaint.setTextSize(unboughtTextSize + DeviceUtils4.spToPx(BaseApplication.getContext(), 5));
    }

    @Override
    public void setUnboughtLineSpacing(int spacing) {
        unboughtLineSpacing = spacing;
        // Uses unboughtTextPaint's current metrics, so call this after setUnboughtTextSize or the height
        // reflects the old size. Example: metrics 19 plus spacing 4 gives 23.
        lineHeight = Math.round(unboughtTextPaint.getFontMetricsInt(null) + unboughtLineSpacing);
    }

    @Override
    public void setTextColor(int color) {
        // The unbought paints pick up this color on their next getter call, since they copy
        // textPaint and largeTextPaint.
        super.setTextColor(color);
    }

    @Override
    public Paint getUnboughtTextPaint() {
        // Copies every setting from textPaint, then restores the unbought size, so only the size
        // differs from the base paint.
        unboughtTextPaint.set(textPaint);
        unboughtTextPaint.setTextSize(unboughtTextSize);
        return unboughtTextPaint;
    }

    @Override
    public void setLineStyle(LineStyle style) {
        lineStyle = style;
    }

    @Override
    public void setButtonStyle(ButtonStyle style) {
        buttonStyle = style;
    }

    @Override
    public void setTitleStyle(TitleStyle style) {
        titleStyle = style;
    }

    @Override
    public Paint getUnboughtLargeTextPaint() {
        // Overwrites all of this paint's earlier state with largeTextPaint's settings before the
        // size is set.
        unboughtLargeTextPaint.set(largeTextPaint);
        // Size follows unboughtTextPaint's current size, not largeTextPaint's.
        unboughtLargeTextPaint.setTextSize(unboughtTextPaint.getTextSize() + DeviceUtils4.spToPx(BaseApplication.getContext(), 5));
        return unboughtLargeTextPaint;
    }

    @Override
    public int getLineHeight() {
        // Zero until setUnboughtLineSpacing has run on this setter or on the one it was copied
        // from.
        return lineHeight;
    }

    @Override
    public int[] getLocation() {
        return location;
    }

    @Override
    public LineStyle getLineStyle() {
        return lineStyle;
    }

    @Override
    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    @Override
    public TitleStyle getTitleStyle() {
        return titleStyle;
    }

    @Override
    public int getUnboughtLineSpacing() {
        return unboughtLineSpacing;
    }

    @Override
    public int getDefaultMargin() {
        // Converts 34dp to pixels on each call; e.g. 102px at density 3.
        return DeviceUtils4.dipToPx(BaseApplication.getContext(), DEFAULT_TOP_MARGIN);
    }

    @Override
    public Bitmap getBackgroundBitmap() {
        return bitmap;
    }

    @Override
    public PageState getPageState() {
        PageState pageState;
        if (this.pageState == null) {
            pageState = new PageState();
        } else {
            pageState = this.pageState;
        }
        pageState.reset();
        return pageState;
    }

    /**
     * Sets the subclass fields here and the inherited ones through copyTo; backgroundBitmap,
     * context and cachedDrawable are not copied and stay as the new constructor left them.
     */
    public ContentPaintSetter copy() {
        // Shallow: paints, arrays, bitmap and styles are shared with this instance.
        // unboughtLargeTextPaint is not carried over; the copy refills its own on each getUnboughtLargeTextPaint
        // call.
        ContentPaintSetter result = new ContentPaintSetter(readView);
        result.unboughtTextPaint = unboughtTextPaint;
        result.unboughtTextSize = unboughtTextSize;
        result.unboughtLineSpacing = unboughtLineSpacing;
        result.lineHeight = lineHeight;
        result.location = location;
        result.bitmap = bitmap;
        result.styleFactory = styleFactory;
        result.lineStyle = lineStyle;
        result.buttonStyle = buttonStyle;
        result.titleStyle = titleStyle;
        result.pageState = pageState;
        // Replaces the paints, page background and handle bitmaps the constructor just built with
        // this instance's, so both setters draw with the same objects.
        copyTo(result);
        return result;
    }
}
