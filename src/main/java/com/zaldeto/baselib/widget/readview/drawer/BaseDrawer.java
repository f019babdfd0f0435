/*
 * Renders one reading page into a caller-supplied bitmap as a fixed sequence of layers. draw
 * builds a PageItem from the reader's style factory, prepares the canvas, draws the title, then
 * either a loading state or the body paragraphs, then progress, chapter name, an overlay and
 * finally drawContent. Subclasses fill in the no-op hooks and the two abstract methods. The shared
 * footer (battery, clock) and header helpers take their sizes from app dimension resources. The
 * elapsed time of each step is logged.
 */
package com.zaldeto.baselib.widget.readview.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.R;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.widget.BatteryIconView;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageItem;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.util.List;

/**
 * Reader supplies layout metrics, paints and page mode; Page supplies the paragraphs, each already
 * carrying its text and baseline y.
 */
public abstract class BaseDrawer<Reader extends PageLayoutState, Page extends ReadPage> implements PageDrawer<Reader, Page> {

    private static final String TAG = "BaseDrawer";

    @Override
    public void draw(Bitmap b, @NonNull Page page, Reader reader) {
        // Timestamps are taken between steps so each log line reports only the step just finished.
        // The total is logged before drawContent, so drawContent's time is not counted.
        long drawPageStartTime = System.currentTimeMillis();
        PageItem item = reader.getStyleFactory().create(page);
        long drawPageBeforeTime = System.currentTimeMillis();
        DebugLog.info(TAG, "drawPage#onDrawPageStart耗时：" + (drawPageBeforeTime - drawPageStartTime) + "  thread=" + Thread.currentThread().getName());

        Canvas canvas = prepareCanvas(b, reader);
        long prepareCanvasTime = System.currentTimeMillis();
        DebugLog.info(TAG, "drawPage#清空画布耗时：" + (prepareCanvasTime - drawPageBeforeTime) + "  thread=" + Thread.currentThread().getName());

        // The title's returned y is handed to drawBody; the default drawTitle returns 0.
        int top = drawTitle(canvas, page, reader, item);
        long drawTitleTime = System.currentTimeMillis();
        DebugLog.info(TAG, "drawPage#画标题耗时：" + (drawTitleTime - prepareCanvasTime) + "  thread=" + Thread.currentThread().getName());
        // A loading page replaces only the body; progress, chapter name and overlay are still
        // drawn afterwards.
        if (isLoading(page)) {
            drawLoading(canvas, page, reader);
            DebugLog.info(TAG, "drawPage#画Loading耗时：" + (System.currentTimeMillis() - drawTitleTime) + "  thread=" + Thread.currentThread().getName());
        } else {
            drawBody(canvas, reader, item, page, top);
            DebugLog.info(TAG, "drawPage#画正文耗时：" + (System.currentTimeMillis() - drawTitleTime) + "  thread=" + Thread.currentThread().getName());
        }
        drawProgress(canvas, page, reader);
        drawChapterName(canvas, page, reader);
        drawLayoutOverlay(canvas, item, page, reader);
        DebugLog.info(TAG, "drawPage#总耗时：" + (System.currentTimeMillis() - drawPageStartTime) + "  thread=" + Thread.currentThread().getName());

        // drawContent runs last, so anything it paints lies over every earlier layer.
        drawContent(canvas, item, page, reader);
    }

    @NonNull
    protected Canvas prepareCanvas(Bitmap b, Reader reader) {
        Canvas canvas;
        // Page mode 2 gets a cleared transparent bitmap with no background. Every other mode needs
        // a non-null page background, stretched to the full view size.
        if (reader.getPageMode() == 2) {
            b.eraseColor(Color.TRANSPARENT);
            canvas = new Canvas(b);
        } else {
            canvas = new Canvas(b);
            Bitmap bg = reader.getPageBackground();
            Rect src = new Rect(0, 0, bg.getWidth(), bg.getHeight());
            Rect dst = new Rect(0, 0, reader.getViewWidth(),
                    reader.getViewHeight());
            // Bitmap filtering smooths the background when it is scaled to a view size different
            // from its own.
            Paint bgPaint = new Paint();
            bgPaint.setSubpixelText(true);
            bgPaint.setFilterBitmap(true);
            canvas.drawBitmap(bg, src, dst, bgPaint);
        }
        return canvas;

    }

    /**
     * Final drawing step, called after every other layer.
     */
    abstract void drawContent(Canvas canvas, PageItem item, Page page, Reader reader);

    /**
     * When true, drawLoading runs instead of drawBody.
     */
    protected abstract boolean isLoading(Page page);

    /**
     * The hooks below draw nothing by default; subclasses override the ones they need.
     */
    void drawLayoutOverlay(Canvas canvas, PageItem item, @NonNull Page page, Reader reader) {
        // do nothing
    }

    void drawProgress(Canvas canvas, Page page, Reader reader) {
        // do nothing
    }

    void drawChapterName(Canvas canvas, Page page, Reader reader) {
        // do nothing
    }

    void drawLoading(Canvas canvas, @NonNull Page page, Reader reader) {
        // do nothing
    }

    /**
     * Returns the y reached by the title, 0 by default.
     */
    int drawTitle(Canvas canvas, @NonNull Page page, Reader reader, PageItem item) {
        return 0;
    }

    /**
     * Draws each paragraph line at its precomputed baseline y, starting at the left margin. Plain
     * lines are drawn in one call at natural width. Other lines are justified by spreading the
     * leftover content width across the gaps after a two-character leading prefix. Underlines use
     * the same text paint.
     */
    private void drawBody(Canvas canvas, Reader reader, PageItem item, @NonNull Page page, int title_how_high) {
        List<ReadPage.ContentParagraph> ps = page.paragraphs;
        if (ps != null && ps.size() > 0) {
            for (int i = 0; i < ps.size(); i++) {
                final ReadPage.ContentParagraph p = ps.get(i);
                final String dline = p.text;
                final float y = p.y;
                if (!shouldDrawLine(item, page, reader, i, dline, y)) {
                    continue;
                }
                if (p.plain) {
                    if (p.underline) {
                        // For plain lines the underline covers the text's own width, measured by
                        // summing rounded-up glyph widths. With an indent and the background
                        // enabled, startX takes the delta after j == 1, so the underline begins
                        // after the first two glyphs.
                        float startX = reader.getMarginLeft();
                        float endX = reader.getMarginLeft();
                        float delta = 0;
                        int length = dline.length();
                        float widths[] = new float[length];
                        getTextPaint(page, reader).getTextWidths(dline, widths);
                        for (int j = 0; j < length; j++) {
                            delta += Math.ceil(widths[j]);
                            if (j == 1 && p.indent) {
                                if (reader.isBackgroundEnabled()) {
                                    startX += delta;
                                }
                            }
                        }
                        endX += delta;

                        drawUnderline(canvas, page, reader, y, startX, endX);
                    }
                    canvas.drawText(dline, reader.getMarginLeft(), y, getTextPaint(page, reader));
                } else {
                    // 两端对齐
                    float startX = reader.getMarginLeft();
                    float endX = reader.getMarginLeft() + reader.getContentWidth();
                    float delta = 0;
                    int length = dline.length();
                    float widths[] = new float[length];
                    getTextPaint(page, reader).getTextWidths(dline, widths);
                    for (int j = 0; j < length; j++) {
                        delta += Math.ceil(widths[j]);
                    }
                    // par is the extra space per gap. The two prefix characters advance by their
                    // own width and take no share, which leaves length - 3 gaps between the
                    // remaining characters. Example: 12 characters, content width 300 and summed
                    // width 276 give par = 24 / 9 ≈ 2.67.
                    float par = (reader.getContentWidth() - delta)
                            / (dline.length() - "\u3000\u3000".length() - 1);
                    // A zero gap means the line already fills the width exactly, so it is drawn in
                    // one call.
                    if (par == 0) {
                        canvas.drawText(dline, reader.getMarginLeft(), y, getTextPaint(page, reader));
                    } else {

                        float x1 = reader.getMarginLeft();
                        // Each character is drawn separately so the gap can be added after it.
                        for (int j = 0; j < dline.length(); j++) {
                            canvas.drawText(dline, j, j + 1, x1, y, getTextPaint(page, reader));
                            if (j < "\u3000\u3000".length()) {
                                x1 += widths[j];
                            } else {
                                x1 += widths[j] + par;
                            }
                        }
                    }
                    // Justified underlines run to the right content edge. With an indent and the
                    // background enabled they start after the first two glyphs.
                    if (p.indent && reader.isBackgroundEnabled()) {
                        startX += widths[0] + widths[1];
                    }
                    if (p.underline) {
                        drawUnderline(canvas, page, reader, y, startX, endX);
                    }
                }
            }
        }

    }

    /**
     * 绘画下划线
     *
     * @param canvas canvas
     * @param startX 开始点
     * @param endX 结束点
     */
    private void drawUnderline(Canvas canvas, @NonNull Page page, Reader reader, float y, float startX, float endX) {
        // The bar sits 8 px below the baseline and is underlineWidth thick. It is drawn with the
        // text paint, so it matches the text.
        canvas.drawRect(startX, y + 8, endX,
                y + 8 + reader.getUnderlineWidth(), getTextPaint(page, reader));
    }

    /**
     * Hook for subclasses to skip a line. Returning false leaves the line undrawn, including its
     * underline.
     */
    boolean shouldDrawLine(PageItem item, @NonNull Page page, Reader reader, int index,
                                   String line, float lineY) {
        return true;
    }


    /**
     * Hook for choosing the paint per page. The same paint measures widths and draws the text, so
     * overriding it keeps both in step.
     */
    Paint getTextPaint(Page page, Reader reader) {
        return reader.getTextPaint();
    }

    /**
     * Draws the footer battery icon and clock inside the bottom strip of height
     * height_readview_bottom. Both are drawn only in auto-scroll mode; the battery also needs a
     * non-null background drawable.
     */
    void drawBatteryAndTime(Canvas canvas, PageLayoutState reader) {

        Context mContext = BaseApplication.getContext();

        int battery_and_time_x = mContext.getResources()
                .getDimensionPixelOffset(
                        R.dimen.marginleft_readview_bottom);
        int readview_bottom_min_height = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.height_readview_bottom);
        Drawable drawable = reader.getBackgroundDrawable();
        if (drawable != null && reader.isAutoScroll()) {
            int min_width_battery_height = mContext
                    .getResources().getDimensionPixelOffset(
                            R.dimen.width_readview_battery);
            int min_height_battery_height = mContext
                    .getResources().getDimensionPixelOffset(
                            R.dimen.height_readview_battery);

            // The battery view is never attached to a window. It is measured and laid out by hand
            // at its fixed size, then captured to a bitmap for drawing.
            BatteryIconView mBattery = new BatteryIconView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(min_width_battery_height, min_height_battery_height);
            mBattery.setLayoutParams(lp);

            mBattery.setIcon(drawable, reader.getDecorationAlpha());
            mBattery.setValue(reader.getParagraphSpacing());
            mBattery.measure(View.MeasureSpec.EXACTLY + min_width_battery_height, View.MeasureSpec.EXACTLY + min_height_battery_height);
            mBattery.layout(0, 0, min_width_battery_height, min_height_battery_height);
            Bitmap batteryBitmap = ViewUtils.captureView(mBattery);
            if (null != batteryBitmap) {
                // The icon is centered vertically in the bottom strip. Example: view height 1920,
                // strip 60 and icon 20 give top 1920 - 20 - 20 = 1880 and bottom 1900.
                RectF mBatteryForNightrect = new RectF(
                        battery_and_time_x,
                        reader.getViewHeight()
                                - min_height_battery_height
                                - (readview_bottom_min_height - min_height_battery_height)
                                / 2,
                        battery_and_time_x
                                + min_width_battery_height,
                        reader.getViewHeight()
                                - (readview_bottom_min_height - min_height_battery_height)
                                / 2);
                Rect mBatteryForNightrect2 = new Rect(0, 0,
                        min_width_battery_height,
                        min_height_battery_height);
                Paint mBatteryPaint= new Paint();
                mBatteryPaint.setFilterBitmap(true);
                canvas.drawBitmap(batteryBitmap, mBatteryForNightrect2,
                        mBatteryForNightrect, mBatteryPaint);
            }

        }
        // 绘画时间
        String time = TimeUtils.formatHourMinute(mContext, System.currentTimeMillis());
        // Baseline centered in a strip of that height, then shifted down so the strip ends at the
        // bottom of the view.
        float y = TextMeasure.getBaseline(readview_bottom_min_height,
                reader.getFooterPaint())
                + reader.getViewHeight() - readview_bottom_min_height;
        if (reader.isAutoScroll()) {
            // The clock sits right of the battery slot: battery x plus the time margin plus the
            // battery width. This offset applies whether or not the battery bitmap was drawn.
            canvas.drawText(time,
                    battery_and_time_x
                            + mContext
                            .getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.marginleft_readview_bottom_time)
                            + BaseApplication.getContext().getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.width_readview_battery), y,
                    reader.getFooterPaint());
        }
    }

    /**
     * Draws the header title at the top-left, only on lock pages. Titles of 20 or more characters
     * are cut to their first 20 plus an ellipsis, so a title of exactly 20 characters also gets
     * one.
     */
    void drawTopText(Canvas canvas, String title_name, PageLayoutState reader) {

        int nameMarginLeft = BaseApplication.getContext().getResources()
                .getDimensionPixelOffset(
                        R.dimen.marginleft_readview_top);

        int lm_top = BaseApplication.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.height_readview_top);

        if (title_name.length() >= 20) {
            title_name = title_name.substring(0, 20) + "…";
        }
        float y1 = TextMeasure.getBaseline(lm_top,
                reader.getFooterPaint());
        if (reader.isLockPage()) {
            canvas.drawText(title_name, nameMarginLeft, y1,
                    reader.getHeaderPaint());
        }
    }

}
