/*
 * Renders one page of a reader view into a bitmap, and also lays out the touch areas for that
 * page. draw() sends pages of type 4 to drawCoverPage, which handles the whole page itself. Every
 * other page goes through the base drawer's sequence, which this class supplies through the
 * overridden hooks: content, title/intro, overlay bitmap, header, footer and the line filter. Most
 * measurements come from the PaintProvider and from dp or dimension resources. Several hooks write
 * rectangles and links back into the PageData they receive, which is how drawn buttons and the
 * end-of-chapter area are exposed to callers. The two instance paints and the single Path are
 * reused on every call, so drawing calls on one instance must not overlap.
 */
package com.zaldeto.baselib.widget.readview.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.R;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.NumberFormatter;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.widget.readview.render.GenuineDrawCache;
import com.zaldeto.baselib.widget.readview.page.PageItem;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;
import com.zaldeto.baselib.widget.readview.page.PaintProvider;
import com.zaldeto.baselib.widget.readview.model.IntroBlock;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.PageState;
import com.zaldeto.baselib.widget.readview.paging.ProgressCalculator;

import java.util.List;

/**
 * 正常页绘制
 */
public class ReadPageDrawer extends BaseDrawer<PaintProvider, PageData> {
    private static final String TAG = "BaseDrawer";
    /**
     * Application context taken once in the constructor. It serves every dp/sp conversion and
     * every resource lookup in this drawer.
     */
    private final Context context;
    /**
     * Only drawButton uses this paint, and each call switches its style, color and shadow. Its
     * state between calls is therefore whatever the last button stroke left behind.
     */
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Label paint for drawButton. Its color and its 15sp size are fixed here and never change
     * afterwards.
     */
    private Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The one Path shared by the cover border and the button outline. Each use starts with
     * reset(), so no segments carry over from an earlier shape.
     */
    private Path path;
    /**
     * Supplies the catalog list that drawProgress passes to ProgressCalculator to compute the
     * chapter percentage.
     */
    private final GenuineDrawCache cache;

    /**
     * Configures both instance paints once, so the drawing methods only change the per-call state
     * they need.
     */
    public ReadPageDrawer(GenuineDrawCache cache) {
        this.cache = cache;
        context = BaseApplication.getAppContext();
        path = new Path();
        linePaint.setSubpixelText(true);// 设置次像素文本标志
        linePaint.setFilterBitmap(true);// 设置位图过滤标志以平滑的方式根据画布的矩阵设置图像绘制。
        // This 2dp width is the one the button outline uses when drawButton switches linePaint to
        // STROKE.
        linePaint.setStrokeWidth(DeviceUtils4.dipToPx(context, 2));

        textPaint.setSubpixelText(true);
        textPaint.setFilterBitmap(true);
        textPaint.setColor(Color.parseColor("#805329"));
        textPaint.setTextSize(DeviceUtils4.spToPx(context, 15));
    }

    /**
     * 绘制页面（封面页单独绘制）
     */
    @Override
    public void draw(final Bitmap canvas,
                               @NonNull final PageData pageDataCache,
                               final PaintProvider paintProvider) {
        // Type 4 skips the base drawing sequence entirely, so none of the base class's overridden
        // hooks run for it.
        if (pageDataCache.pageInfo.type == 4) {
            drawCoverPage(canvas, paintProvider);
        } else {
            super.draw(canvas, pageDataCache, paintProvider);
        }
    }

    /**
     * Returns true only when both PageData and pageInfo are present and the type is -1. A null
     * PageData or a null pageInfo counts as not loading.
     */
    @Override
    protected boolean isLoading(PageData pageData) {
        return pageData != null && pageData.pageInfo != null
                && pageData.pageInfo.type == -1;
    }

    /**
     * 绘制封面页
     */
    private void drawCoverPage(Bitmap bitmap, final PaintProvider paintProvider) {
        // Gets a Canvas over the target bitmap from the base class. Everything below is drawn onto
        // that canvas.
        Canvas canvas = prepareCanvas(bitmap, paintProvider);
        //边框画笔
        Paint borderPaint = paintProvider.getButtonStyle().strokePaint;
        //标题画笔
        Paint titlePaint = paintProvider.getButtonStyle().textPaint;
        //作者画笔
        Paint authorPaint = paintProvider.getButtonStyle().fillPaint;
        //copyRight
        Paint copyrightPaint = paintProvider.getButtonStyle().highlightPaint;

        // Every cover metric is converted from dp on each call, so the layout scales with screen
        // density. For example, at density 3, itemMargin is 120px, padding 48px and radius 15px.
        int itemMargin = DeviceUtils4.dipToPx(context, 40);
        int titleHeight = DeviceUtils4.dipToPx(context, 28);
        int padding = DeviceUtils4.dipToPx(context, 16);
        int radius = DeviceUtils4.dipToPx(context, 5);
        int canvasWidth = paintProvider.getReadView().getViewWidth();
        int canvasHeight = paintProvider.getReadView().getViewHeight();
        int logoImageWidth = DeviceUtils4.dipToPx(context, 168);
        int logoImageHeight = DeviceUtils4.dipToPx(context, 220);

        //边框 三分之二绘制
        path.reset();
        // The first open path starts itemMargin in from the left on the top edge. It runs right to
        // the corner, rounds it, then runs down the right side and stops titleHeight above the
        // bottom inset, leaving gaps at the top-left and bottom-right.
        path.moveTo(/*start_x*/itemMargin, /*start_y*/padding);
        //上边框横线
        path.lineTo(canvasWidth - padding - radius, padding);
        // The quarter arc starts at 270°, the top-center of a 2*radius square, which is exactly
        // where the top line ended. With forceMoveTo set to false, line and arc join without a
        // jump.
        RectF oval1 = new RectF(canvasWidth - padding - radius * 2, padding, canvasWidth - padding, padding + radius * 2);
        path.arcTo(oval1, 270, 90, false);
        path.lineTo(canvasWidth - padding, canvasHeight - padding - titleHeight);
        canvas.save();
        canvas.drawPath(path, borderPaint);
        canvas.restore();

        //边框 三分之一绘制
        path.reset();
        // The second path mirrors the first. It runs leftward along the bottom from itemMargin
        // short of the right edge, rounds the bottom-left corner from 90° to 180°, and climbs the
        // left side to titleHeight below the top inset.
        path.moveTo(/*start_x*/canvasWidth - itemMargin, /*start_y*/canvasHeight - padding);
        path.lineTo(padding + radius, canvasHeight - padding);
        RectF oval2 = new RectF(padding, canvasHeight - padding - radius * 2, padding + radius * 2, canvasHeight - padding);
        path.arcTo(oval2, 90, 90, false);
        path.lineTo(padding, padding + titleHeight);
        canvas.save();
        canvas.drawPath(path, borderPaint);
        canvas.restore();

        //边角装饰图（右下角水平镜像绘制）
        Drawable drawable = paintProvider.getButtonStyle().background;
        // The decoration fills the two gaps the border leaves open. It is drawn first at the
        // top-left, spanning x 0..itemMargin and sitting just under titleHeight tall.
        if (drawable != null) {
            drawable.setBounds(0, padding, itemMargin, padding + titleHeight - DeviceUtils4.dipToPx(context, 2));
            drawable.draw(canvas);
            canvas.save();
            // Translating by the width and then scaling x by -1 mirrors the canvas. The same
            // 0..itemMargin bounds therefore land flipped at the right edge for the bottom-right
            // copy. restore() removes the mirror before any text is drawn.
            canvas.translate(canvas.getWidth(), 0);
            canvas.scale(-1, 1);
            drawable.setBounds(0, canvasHeight - padding - titleHeight + DeviceUtils4.dipToPx(context, 2), itemMargin, canvasHeight - padding);
            drawable.draw(canvas);
            canvas.restore();
        }

        //判断当前屏幕朝向
        int orientation = context.getResources().getConfiguration().orientation;
        // Orientation comes from the application configuration. Only landscape and portrait get a
        // cover image and text; any other value leaves just the border and the decoration.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            PageState pageState = paintProvider.getPageState();
            Drawable imageDrawable = pageState.cover;
            //图书封面图大小
            int img_left = DeviceUtils4.dipToPx(context, 98);
            // In landscape the cover sits 98dp from the left and is centered vertically. For
            // example, a 1000px-tall canvas and a 660px image give img_top = (1000 - 660) / 2 =
            // 170.
            int img_right = img_left + logoImageWidth;
            int img_top = (canvasHeight - logoImageHeight) / 2;
            //封面
            if (imageDrawable != null) {
                imageDrawable.setBounds(img_left, img_top, img_right, img_top + logoImageHeight);
                imageDrawable.draw(canvas);
            }

            int textCanvasWidth = DeviceUtils4.dipToPx(context, 254);
            // The line box is the text size plus 4px, truncated to int; for example, a 48px title
            // size gives 52.
            int textHeight = (int) (titlePaint.getTextSize() + 4);
            int textLeft = DeviceUtils4.dipToPx(context, 22) + img_right;
            String content = pageState.bookName;
            float contentWidth = TextMeasure.measureTextWidth(content, titlePaint);
            //标题文本
            float textContentTop = DeviceUtils4.dipToPx(context, 16) + img_top;
            // The centered left edge drops below textLeft exactly when the title is wider than the
            // column. That condition selects the two-line branch.
            float left = textLeft + (textCanvasWidth - contentWidth) / 2;//内容文本水平居中
            //标题是否一行显示
            if (left < textLeft) {//未处于水平居中 --> 内容过多,需要换行显示
                //标题截取分行显示
                int i = titlePaint.breakText(content, true, textCanvasWidth, null);
                String first_text = content.substring(0, i);
                String second_text = content.substring(i);
                //第一行
                float firstLeft = textLeft + (textCanvasWidth - TextMeasure.measureTextWidth(first_text, titlePaint)) / 2;
                //第二行
                float secondLeft = textLeft + (textCanvasWidth - TextMeasure.measureTextWidth(second_text, titlePaint)) / 2;

                // Each baseline is the box top plus the offset TextMeasure.measureFontOffset
                // returns for a textHeight box. The second line sits one textHeight lower.
                canvas.drawText(first_text, firstLeft, textContentTop + TextMeasure.measureFontOffset(textHeight, titlePaint), titlePaint);
                canvas.drawText(second_text, secondLeft, textContentTop + TextMeasure.measureFontOffset(textHeight, titlePaint) + textHeight, titlePaint);

                //作者
                String bookSource = pageState.authorName;
                float bookSourceWidth = TextMeasure.measureTextWidth(bookSource, authorPaint);
                //作者文本
                float bookSourceTextCanvasTop = DeviceUtils4.dipToPx(context, 14) + textContentTop + textHeight * 2;
                float bookSourceLeft = DeviceUtils4.dipToPx(context, 22) + img_right + (textCanvasWidth - bookSourceWidth) / 2;//作者文本水平居中

                // The author box height is the author text size plus 4px. It is truncated to int
                // here and cast again when passed to measureFontOffset.
                float bookSourceHeight = (int) (authorPaint.getTextSize() + 4);
                canvas.drawText(bookSource, bookSourceLeft, bookSourceTextCanvasTop
                        + TextMeasure.measureFontOffset((int) bookSourceHeight, authorPaint), authorPaint);
            } else {//一行即可显示结束
                canvas.drawText(content, left, textContentTop + TextMeasure.measureFontOffset(textHeight, titlePaint), titlePaint);

                //作者
                String bookSource = pageState.authorName;
                float bookSourceWidth = TextMeasure.measureTextWidth(bookSource, authorPaint);
                //作者文本
                float bookSourceTextCanvasTop = DeviceUtils4.dipToPx(context, 14) + textContentTop + textHeight;
                float bookSourceLeft = DeviceUtils4.dipToPx(context, 22) + img_right + (textCanvasWidth - bookSourceWidth) / 2;//作者文本水平居中
                float bookSourceHeight = (int) (authorPaint.getTextSize() + 4);

                canvas.drawText(bookSource, bookSourceLeft, bookSourceTextCanvasTop
                        + TextMeasure.measureFontOffset((int) bookSourceHeight, authorPaint), authorPaint);
            }

            String copyright = context.getString(R.string.copyright1);
            String copyright2 = context.getString(R.string.copyright2);
            int copyRightHeight = (int) (copyrightPaint.getTextSize() + 4);
            float copyRightLeft = DeviceUtils4.dipToPx(context, 22) + img_right + (textCanvasWidth - TextMeasure.measureTextWidth(copyright, copyrightPaint)) / 2;
            float copyRightTop = DeviceUtils4.dipToPx(context, 222) + img_top - DeviceUtils4.dipToPx(context, 32);
            canvas.drawText(copyright, copyRightLeft, copyRightTop - copyRightHeight + TextMeasure.measureFontOffset(copyRightHeight, copyrightPaint), copyrightPaint);

            copyRightLeft = DeviceUtils4.dipToPx(context, 22) + img_right + (textCanvasWidth - TextMeasure.measureTextWidth(copyright2, copyrightPaint)) / 2;
            copyRightTop = DeviceUtils4.dipToPx(context, 222) + img_top - DeviceUtils4.dipToPx(context, 11);
            canvas.drawText(copyright2, copyRightLeft, copyRightTop - copyRightHeight + TextMeasure.measureFontOffset(copyRightHeight, copyrightPaint), copyrightPaint);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            PageState pageState = paintProvider.getPageState();
            //封面
            Drawable coverDrawable = pageState.cover;
            if (coverDrawable != null) {
                // In portrait the cover is centered horizontally at a fixed 107dp from the top.
                // The title starts at a fixed 354dp whether or not a cover is drawn.
                int img_left = (canvasWidth - logoImageWidth) / 2;//水平居中
                int img_top = DeviceUtils4.dipToPx(context, 107);
                coverDrawable.setBounds(img_left, img_top, img_left + logoImageWidth, img_top + logoImageHeight);
                coverDrawable.draw(canvas);
            }

            int textHeight = (int) (titlePaint.getTextSize() + 4);
            //标题
            String content = pageState.bookName;
            float contentWidth = TextMeasure.measureTextWidth(content, titlePaint);
            //标题文本
            float allTextLeft = (canvasWidth - contentWidth) / 2;//水平居中
            float contentTextTop = DeviceUtils4.dipToPx(context, 354);
            int textCanvasMargin = DeviceUtils4.dipToPx(context, 40);
            // The title wraps when its centered left edge falls within 40dp of the side, meaning
            // it is wider than canvasWidth minus 80dp. For example, at 1080px wide and density 3,
            // it wraps once it exceeds 840px. breakText uses that same width.
            if (allTextLeft < textCanvasMargin) {//未处于水平居中 --> 内容过多,需要换行显示
                //标题截取分行显示
                int i = titlePaint.breakText(content, true, canvasWidth - DeviceUtils4.dipToPx(context, 40) * 2, null);
                String first_text = content.substring(0, i);
                String second_text = content.substring(i);
                //第一行
                float firstLeft = (canvasWidth - TextMeasure.measureTextWidth(first_text, titlePaint)) / 2;
                //第二行
                float secondLeft = (canvasWidth - TextMeasure.measureTextWidth(second_text, titlePaint)) / 2;
                canvas.drawText(first_text, firstLeft, contentTextTop + TextMeasure.measureFontOffset(textHeight, titlePaint), titlePaint);
                canvas.drawText(second_text, secondLeft, contentTextTop + TextMeasure.measureFontOffset(textHeight, titlePaint) + textHeight, titlePaint);

                //作者
                String bookSource = pageState.authorName;
                float bookSourceWidth = TextMeasure.measureTextWidth(bookSource, authorPaint);
                //作者文本
                float bookSourceTextCanvasTop = DeviceUtils4.dipToPx(context, 14) + contentTextTop + textHeight * 2;
                float bookSourceLeft = (canvasWidth - bookSourceWidth) / 2;//作者文本水平居中
                float pageTitleHeight = (int) (authorPaint.getTextSize() + 4);
                canvas.drawText(bookSource, bookSourceLeft, bookSourceTextCanvasTop + TextMeasure.measureFontOffset((int) pageTitleHeight, authorPaint), authorPaint);
            } else {//一行即可显示结束
                canvas.drawText(content, allTextLeft, contentTextTop + TextMeasure.measureFontOffset(textHeight, titlePaint), titlePaint);

                //作者
                String bookSource = pageState.authorName;
                float bookSourceWidth = TextMeasure.measureTextWidth(bookSource, authorPaint);
                //作者文本
                float bookSourceTextCanvasTop = DeviceUtils4.dipToPx(context, 14) + contentTextTop + textHeight;
                float bookSourceLeft = (canvasWidth - bookSourceWidth) / 2;//作者文本水平居中
                float pageTitleHeight = (int) (authorPaint.getTextSize() + 4);
                canvas.drawText(bookSource, bookSourceLeft, bookSourceTextCanvasTop + TextMeasure.measureFontOffset((int) pageTitleHeight, authorPaint), authorPaint);
            }

            String copyright = context.getString(R.string.copyright1);
            String copyright2 = context.getString(R.string.copyright2);
            int copyRightHeight = (int) (copyrightPaint.getTextSize() + 4);
            float copyRightLeft = (canvasWidth - TextMeasure.measureTextWidth(copyright, copyrightPaint)) / 2;
            float copyRightTop = canvasHeight - DeviceUtils4.dipToPx(context, 62);
            canvas.drawText(copyright, copyRightLeft, copyRightTop - copyRightHeight + TextMeasure.measureFontOffset(copyRightHeight, copyrightPaint), copyrightPaint);

            copyRightLeft = (canvasWidth - TextMeasure.measureTextWidth(copyright2, copyrightPaint)) / 2;
            copyRightTop = canvasHeight - DeviceUtils4.dipToPx(context, 41);
            canvas.drawText(copyright2, copyRightLeft, copyRightTop - copyRightHeight + TextMeasure.measureFontOffset(copyRightHeight, copyrightPaint), copyrightPaint);
        }
    }

    /**
     * 文本内容部分
     */
    @Override
    void drawContent(Canvas canvas, PageItem item, @NonNull final PageData pageDataCache, final PaintProvider paintProvider) {
        // The button fields are cleared before any early return. A page drawn without a button
        // therefore never keeps a rect or link from an earlier draw of the same PageData.
        pageDataCache.buttonRect = null;
        pageDataCache.buttonTouchRect = null;
        pageDataCache.buttonLink = null;
        //正常页
        if (pageDataCache.pageInfo == null || pageDataCache.pageInfo.type != 0) {
            // Only pages of type 0 with a non-null pageInfo draw body content. Every other type
            // leaves the three button fields null.
            return;
        }

        //绘制正文内容
        if (!pageDataCache.lines.isEmpty()) {
            //读书点评
            if (pageDataCache.hasRemark) {
                // The remark header is drawn before the lines. Its position depends on the
                // paragraphs and not on the lines, so the two do not depend on each other.
                drawRemarkHeader(canvas, pageDataCache, paintProvider);
            }
            //正文内容
            drawParagraphLines(canvas, pageDataCache, paintProvider);
        } else if (item != null && item.link != null) {
            //按钮
            if (paintProvider.isBackgroundEnabled()) {
                // The button is drawn only for a page without lines whose item carries a link, and
                // only while the provider's background is enabled.
                drawButton(canvas, pageDataCache, paintProvider, item.link);
            }
        }

        DeviceUtils4.dipToPx(context, context.getResources().getInteger(R.integer.minheight_tickets_count));
    }

    /**
     * 票数
     */
    private void drawTicketCount(Canvas canvas,
                                 PageData pageDataCache,
                                 PaintProvider paintProvider,
                                 float countTop,
                                 PageItem.CountProvider countProvider) {
        // The strip height comes from an integer resource in dp. It sizes the text baseline,
        // centers the icon and sets the recorded rect.
        int minheight_tickets_count = DeviceUtils4.dipToPx(context, context.getResources().getInteger(R.integer.minheight_tickets_count));
        // The baseline is placed inside the strip starting at countTop, then raised by 1dp.
        float countBaseLineY = TextMeasure.measureFontOffset(minheight_tickets_count, paintProvider.getTitleStyle().textPaint) + countTop - DeviceUtils4.dipToPx(context, 1);

        String countStr;
        // A positive count is formatted into the first string resource. Zero or a negative count
        // uses the second resource, which takes no argument.
        if (countProvider.getCount() > 0) {
            countStr = context.getResources().getString(R.string.tv_reader_ticketscount_format1,
                    NumberFormatter.formatCount(countProvider.getCount()));
        } else {
            countStr = context.getResources().getString(R.string.tv_reader_ticketscount_format2);
        }

        float countWidth = TextMeasure.measureTextWidth(countStr, paintProvider.getTitleStyle().textPaint);
        int countMarginRight = DeviceUtils4.dipToPx(context, 19);
        // The count text is right-aligned 19dp from the view's right edge.
        float countLeft = paintProvider.getViewWidth() - countWidth - countMarginRight;

        canvas.drawText(countStr, countLeft, countBaseLineY, paintProvider.getTitleStyle().textPaint);

        int iconLeft = (int) countLeft;
        Drawable icon = paintProvider.getTitleStyle().icon;
        if (icon != null) {
            int iconWidth = DeviceUtils4.dipToPx(context, 18);
            int iconHeight = DeviceUtils4.dipToPx(context, 14);
            // The icon is 18x14dp, placed 4dp to the left of the text and centered vertically in
            // the strip. Without an icon, iconLeft stays at the text's left edge.
            iconLeft = (int) (countLeft - DeviceUtils4.dipToPx(context, 4) - iconWidth);
            int iconTop = (int) ((minheight_tickets_count - iconHeight) / 2 + countTop);

            icon.setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
            icon.draw(canvas);
        }

        float left = iconLeft + DeviceUtils4.dipToPx(context, 7);
        // The recorded area runs from 7dp right of iconLeft to 14dp before the right edge, and
        // covers the full strip height. The touch rect is a separate RectF copied from it.
        pageDataCache.ticketRect = new RectF(left, countTop, paintProvider.getViewWidth() - DeviceUtils4.dipToPx(context, 14), minheight_tickets_count + countTop);
        pageDataCache.ticketTouchRect = new RectF(pageDataCache.ticketRect);
    }

    /**
     * 绘制button
     */
    private void drawButton(Canvas canvas,
                            @NonNull final PageData pageDataCache,
                            final PaintProvider paintProvider,
                            PageItem.LinkInfo link) {
        int minheight_footer = context.getResources().getDimensionPixelOffset(R.dimen.minheight_footer);
        int height_footer_btn = context.getResources().getDimensionPixelOffset(R.dimen.height_footer_btn);
        int width_footer_btn = context.getResources().getDimensionPixelOffset(R.dimen.width_footer_btn);
        // The paragraphs list must be non-empty, because its last entry is read. The button is
        // centered in a minheight_footer band below the last paragraph. For example, a bottom of
        // 900 and a band of 200 give centerY 1000; with an 80px button, top is 960 and bottom is
        // 1040.
        int centerY = (int) (pageDataCache.paragraphs.get(pageDataCache.paragraphs.size() - 1).bottom + minheight_footer / 2);
        int top = centerY - height_footer_btn / 2;
        int bottom = top + height_footer_btn;
        int left = (paintProvider.getViewWidth() - width_footer_btn) / 2;
        int right = left + width_footer_btn;

        path.reset();
        // The outline begins at the left middle. It turns up through a quarter arc to the top,
        // runs along the top, and sweeps 180° around the right end down to the bottom. Straight
        // segments then bring it back to the start.
        path.moveTo(left, centerY);

        RectF oval1 = new RectF(left, top, left + height_footer_btn, bottom);
        path.arcTo(oval1, 180, 90, false);
        path.lineTo(right - height_footer_btn / 2, top);
        RectF oval2 = new RectF(right - height_footer_btn, top, right, bottom);
        path.arcTo(oval2, 270, 180, false);
        path.lineTo(left, bottom);
        path.lineTo(left, centerY);

        canvas.save();
        // The fill is drawn first with the shadow cleared, so a shadow left over from the last
        // call's stroke does not fall on the fill. The white stroke with its 4dp shadow goes on
        // top.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#ffcd00"));
        linePaint.clearShadowLayer();
        canvas.drawPath(path, linePaint);

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#ffffff"));
        linePaint.setShadowLayer(DeviceUtils4.dipToPx(context, 4), 0, 0, Color.parseColor("#e9e9e9"));
        canvas.drawPath(path, linePaint);

        // The label's baseline is placed within the button height from top, and the label is
        // centered across the button width.
        float baseLineY = TextMeasure.measureFontOffset(height_footer_btn, textPaint) + top;
        float textWidth = TextMeasure.measureTextWidth(link.getText(), textPaint);
        canvas.drawText(link.getText(), (width_footer_btn - textWidth) / 2 + left, baseLineY, textPaint);
        canvas.restore();

        pageDataCache.buttonRect = new RectF(left, top, right, bottom);
        pageDataCache.buttonTouchRect = new RectF(pageDataCache.buttonRect);
        // The button's bounds and its link are stored together, so later readers of this PageData
        // know where the button is and what it opens.
        pageDataCache.buttonLink = link;
    }

    /**
     * 正文内容（对齐）
     */
    private void drawParagraphLines(Canvas canvas, @NonNull final PageData pageDataCache, final PaintProvider paintProvider) {
        // This method draws the entries of remarkLines and draws nothing when that list is null or
        // empty.
        List<PageData.LineInfo> lineInfos = pageDataCache.remarkLines;
        if (lineInfos == null || lineInfos.isEmpty()) {
            return;
        }

        //文本画笔
        Paint textPain = paintProvider.getLineStyle().textPaint;
        int left = paintProvider.getMarginLeft();
        for (int j = 0, count = lineInfos.size(); j < count; j++) {
            PageData.LineInfo lineInfo = lineInfos.get(j);
            // The last line keeps its natural spacing and is left-aligned at the margin.
            if (j == count - 1) {//末行
                canvas.drawText(/*文本内容*/lineInfo.text, left, /*基线*/lineInfo.baseline, textPain);
            } else {
                float guess_width = 0;
                //文本内容
                String lineText = lineInfo.text;
                int size = lineText.length();
                float[] widths = new float[size];
                textPain.getTextWidths(/*文本内容*/lineInfo.text, widths);
                for (int size_i = 0; size_i < size; size_i++) {
                    // Each glyph width is rounded up before summing, so the measured width is
                    // never less than the drawn width.
                    guess_width += Math.ceil(widths[size_i]);
                }

                //计算每两个字之间应该加的空白
                float gap = (paintProvider.getContentWidth()
                        - guess_width) / (lineInfo.text.length() - 1);

                // A gap of exactly 0 means the line already fills the width, so it is drawn in one
                // call instead of character by character.
                if (gap == 0) {
                    canvas.drawText(/*文本内容*/lineInfo.text, left, /*基线*/lineInfo.baseline, textPain);
                } else {
                    float letterSpacedTextStartX = left;
                    String lineStr = lineInfo.text;
                    for (int i = 0; i < lineInfo.text.length(); i++) {//逐字写文本
                        canvas.drawText(lineStr, i, i + 1, letterSpacedTextStartX, lineInfo.baseline, textPain);
                        // The next character starts after the raw glyph width plus the gap; the
                        // rounded-up widths are used only to compute the gap.
                        letterSpacedTextStartX += widths[i] + gap;
                    }
                }
            }
        }

        Paint linePain = paintProvider.getLineStyle().linePaint;
        // Draws a 4dp-wide bar between 17dp and 13dp left of the margin. It spans from the first
        // line's top to the last line's bottom.
        canvas.drawRect(
                left - DeviceUtils4.dipToPx(context, 17),
                lineInfos.get(0).top,
                left - DeviceUtils4.dipToPx(context, 13),
                lineInfos.get(lineInfos.size() - 1).bottom,
                linePain);
    }

    /**
     * 读书点评（圆角矩形)
     */
    private void drawRemarkHeader(Canvas canvas, @NonNull final PageData pageDataCache, final PaintProvider paintProvider) {
        String remarkSubtitle = context.getString(R.string.remark_subtitle);

        Paint textPain = paintProvider.getLineStyle().boldPaint;
        Paint titlePaint = paintProvider.getLineStyle().highlightPaint;
        // The pixel size is halved in integer arithmetic before it becomes a float; for example, a
        // 45px size gives a radius of 22.
        float profilePhotoRadius = context.getResources().getDimensionPixelSize(R.dimen.size_profilephoto_remark) / 2;
        int margintop_remark = context.getResources().getDimensionPixelOffset(R.dimen.margintop_remark);
        int startY;
        // When there are no paragraphs, the header starts below the top margin. On page 0 it also
        // skips one intro line height if there is an intro block. Otherwise it follows the last
        // paragraph's bottom.
        if (pageDataCache.paragraphs == null || pageDataCache.paragraphs.isEmpty()) {
            startY = paintProvider.getMarginTop() + margintop_remark + (pageDataCache.pageIndex == 0 && pageDataCache.pageInfo.introBlock != null ? pageDataCache.pageInfo.introBlock.lineHeight : 0);
        } else {
            startY = (int) (pageDataCache.paragraphs.get(pageDataCache.paragraphs.size() - 1).bottom + margintop_remark);
        }

        float iconCanvasLeft = paintProvider.getMarginLeft() + profilePhotoRadius;
        float iconCanvasTop = startY + profilePhotoRadius;
        Drawable iconBitmap = paintProvider.getPageState().avatar;
        if (iconBitmap == null) {
            // A missing avatar falls back to a bundled drawable, so the header always has an image
            // in the circle.
            iconBitmap = ContextCompat.getDrawable(context, R.mipmap.global_list_avatar);
        }
        iconBitmap.setBounds((int) (iconCanvasLeft - profilePhotoRadius),
                (int) (iconCanvasTop - profilePhotoRadius),
                (int) (iconCanvasLeft + profilePhotoRadius),
                (int) (iconCanvasTop + profilePhotoRadius));
        iconBitmap.draw(canvas);

        // The 14px, 38px and 16px offsets in this method are raw pixels and are not converted from
        // dp.
        float userNameLeft = iconCanvasLeft + profilePhotoRadius + 14;
        float userNameCanvasTop = computeHeaderY(startY, textPain);
        canvas.drawText(paintProvider.getPageState().authorName, userNameLeft, userNameCanvasTop, textPain);

        float userRemarkLeft = userNameLeft + TextMeasure.measureTextWidth(paintProvider.getPageState().authorName, textPain) + 38;
        float userRemarkCanvasTop = computeHeaderY(startY, titlePaint);

        // The subtitle text is drawn with FILL, and the paint is then left in STROKE with width 2
        // for the rounded rectangle. This provider-owned paint keeps that state after the method
        // returns.
        titlePaint.setStyle(Paint.Style.FILL);
        canvas.drawText(remarkSubtitle, userRemarkLeft, userRemarkCanvasTop, titlePaint);
        titlePaint.setStyle(Paint.Style.STROKE);

        // The box's vertical extent uses the name paint's ascent and descent around the name
        // baseline, not the subtitle paint's metrics.
        float rectTop = userNameCanvasTop + textPain.getFontMetricsInt().ascent; //用距离baseline的高度计算矩形高度
        float rectBottom = userNameCanvasTop + textPain.getFontMetricsInt().descent;
        // The box extends 16px past the subtitle on each side, and its corners are drawn with a
        // 5px radius.
        RectF rect = new RectF(userRemarkLeft - 16,
                rectTop,
                userRemarkLeft + TextMeasure.measureTextWidth(remarkSubtitle, titlePaint) + 16,
                rectBottom);
        titlePaint.setStrokeWidth(2);
        canvas.drawRoundRect(rect, 5, 5, titlePaint);
    }

    @Override
    Paint getTextPaint(PageData pageDataCache, final PaintProvider paintProvider) {
        Paint paint;
        // Pages of type 0 keep the base class's choice of paint. Every other page, including one
        // with a null pageInfo, uses the provider's text paint.
        if (pageDataCache.pageInfo != null
                && pageDataCache.pageInfo.type == 0) {
            paint = super.getTextPaint(pageDataCache, paintProvider);
        } else {
            paint = paintProvider.getTextPaint();
        }

        return paint;
    }

    /**
     * Returns the regular text paint for type 0 pages and the unbought text paint for all other
     * pages or a null pageInfo. drawTitle uses it for intro lines.
     */
    private Paint selectPaint(PageData pageData, final PaintProvider paintProvider) {
        return pageData.pageInfo != null
                && pageData.pageInfo.type == 0
                ? paintProvider.getTextPaint() : paintProvider.getUnboughtTextPaint();
    }

    @Override
    void drawLayoutOverlay(Canvas canvas, PageItem item, @NonNull PageData pageDataCache, final PaintProvider paintProvider) {
        // pageInfo must be non-null here because it is dereferenced. Pages of type -1 get no
        // overlay.
        if (pageDataCache.pageInfo.type == -1) {
            return;
        }

        //绘制每一屏内容图片 （当前页位置 - 全局片位置 = 当前页相对于全局片位置）
        int[] startPos = paintProvider.getLocation();
        // item must be non-null, because its position is read before the bitmap check.
        int[] position = item.position;
        if (item.bitmap != null) {
            // Subtracting the provider's location turns the item's global position into
            // coordinates on this page. For example, an item at y 2500 with the location at y 2000
            // is drawn at y 500.
            int bitmapLeft = position[0] - startPos[0];
            int bitmapTop = position[1] - startPos[1];
            int realHeightInt = bitmapTop + item.height;
            int realWidthInt = bitmapLeft + item.width;
            float top = bitmapTop;
            float left = bitmapLeft;
            float right = realWidthInt;
            float bottom = realHeightInt;
            //dst 指定绘制图像的位置和大小
            RectF dst = new RectF(left, top, right, bottom);
            // The bitmap is drawn at its own size (the item's width and height), mapped 1:1.
            Rect src = new Rect(0, 0, item.width, item.height);

            canvas.drawBitmap(item.bitmap, src, dst, paintProvider.getTextPaint());
        }
    }

    //绘制划线,高亮背景
    @Override
    void drawLoading(Canvas canvas, @NonNull PageData pageDataCache, final PaintProvider paintProvider) {
        int[] startPos = paintProvider.getLocation();
        int[] position = paintProvider.getScreenLocation();
        // The background bitmap is drawn only when it exists and the page has hasMark set, using
        // the border paint.
        if (paintProvider.getBackgroundBitmap() != null && pageDataCache.hasMark) {
            // The offset is the screen location minus the provider location. The bitmap keeps its
            // own size, so dst is just src shifted by that offset.
            int bitmapLeft = position[0] - startPos[0];
            int bitmapTop = position[1] - startPos[1];

            int realHeightInt = bitmapTop + paintProvider.getBackgroundBitmap().getHeight();
            int realWidthInt = bitmapLeft + paintProvider.getBackgroundBitmap().getWidth();

            float top = bitmapTop;
            float left = bitmapLeft;
            float right = realWidthInt;
            float bottom = realHeightInt;

            //dst 指定绘制图像的位置和大小
            RectF dst = new RectF(left, top, right, bottom);
            Rect src = new Rect(0, 0, paintProvider.getBackgroundBitmap().getWidth(), paintProvider.getBackgroundBitmap().getHeight());
            canvas.drawBitmap(paintProvider.getBackgroundBitmap(), src, dst, paintProvider.getBorderPaint());
        }
    }

    @Override
    void drawProgress(Canvas canvas, final PageData pageDataCache, final PaintProvider paintProvider) {
        // The end-page rects are cleared on every draw, so only the branch below can set them
        // again.
        if (pageDataCache != null) {//清空终章阅读区域
            pageDataCache.endPageRect = null;
            pageDataCache.endPageTouchRect = null;
        }
        // The footer (battery, time, progress) is drawn unless the page is the last page of a type
        // 0 chapter and the background is enabled. When pageDataCache is not null, its pageInfo
        // must be non-null.
        if (!paintProvider.isBackgroundEnabled()
                || pageDataCache == null
                || pageDataCache.pageInfo.type != 0
                || /*最后一页*/pageDataCache.pageIndex != pageDataCache.pageCount - 1) {//非正常页末页：绘制电量、时间与进度
            // This is the same application context as the field, fetched again as a local.
            Context context = BaseApplication.getAppContext();
            int marginRight = context.getResources().getDimensionPixelOffset(R.dimen.marginright_readview_bottom);
            int height = context.getResources().getDimensionPixelOffset(R.dimen.height_readview_bottom);
            drawBatteryAndTime(canvas, paintProvider);

            float percent = ProgressCalculator.calculateChapterProgress(pageDataCache, cache.getCatalogs());
            String format = context.getString(R.string.format_readview_progress, percent);

            float width = TextMeasure.measureTextWidth(format, paintProvider.getFooterPaint());
            // The baseline is placed inside a strip of the given height at the bottom of the view.
            // The progress text is right-aligned marginRight from the right edge.
            float canvasTop = TextMeasure.measureFontOffset(height, paintProvider.getFooterPaint()) + paintProvider.getViewHeight() - height;
            canvas.drawText(format, paintProvider.getViewWidth() - marginRight - width, canvasTop, paintProvider.getFooterPaint());
        } else if (paintProvider.isBackgroundEnabled()) {//此章节内容已结束
            // On the last page of a type 0 chapter, the area across the full width with height
            // height_chapter_endpage_bottomview at the view bottom is stored, together with a
            // separate touch copy.
            pageDataCache.endPageRect = new RectF(0, /*top*/paintProvider.getViewHeight() - context.getResources().getDimensionPixelOffset(R.dimen.height_chapter_endpage_bottomview), paintProvider.getViewWidth(), /*bottom*/paintProvider.getViewHeight());
            pageDataCache.endPageTouchRect = new RectF(pageDataCache.endPageRect);
        }
    }

    @Override
    void drawChapterName(Canvas canvas, final PageData pageDataCache, final PaintProvider paintProvider) {
        Context context = BaseApplication.getAppContext();
        int marginRight = context.getResources().getDimensionPixelOffset(R.dimen.marginright_readview_top);
        int height = context.getResources().getDimensionPixelOffset(R.dimen.height_readview_top);

        // Page 0 shows the book name in the header, and every later page shows its page title.
        if (pageDataCache.pageIndex == 0) {//当前页位于当前章节第一页 --> 章节标题
            drawTopText(canvas, paintProvider.getPageState().bookName, paintProvider);
        } else {//章节页面标题
            drawTopText(canvas, pageDataCache.pageInfo.getTitle(), paintProvider);
        }

        //页码
        String text;
        // The page number is 1-based, shown as index+1 over the count; for example, index 4 of 12
        // shows "5/12". A count of 0 shows the fallback string.
        if (pageDataCache.pageCount == 0) {//default
            text = "1/1";
        } else {
            text = "" + (pageDataCache.pageIndex + 1) + "/" + pageDataCache.pageCount;
        }
        float width = TextMeasure.measureTextWidth(text, paintProvider.getFooterPaint());
        // The baseline is placed inside the top strip from y 0, and the text is right-aligned
        // marginRight from the edge using the footer paint.
        float canvasTop = TextMeasure.measureFontOffset(height, paintProvider.getFooterPaint());
        canvas.drawText(text, paintProvider.getViewWidth() - marginRight - width, canvasTop, paintProvider.getFooterPaint());
    }

    @Override
    int drawTitle(Canvas canvas, @NonNull PageData pageDataCache, final PaintProvider paintProvider, PageItem imageData) {
        // The return value is the height the intro uses on this page. It is 0 when there is no
        // pageInfo, no intro block, or the intro is switched off.
        if (pageDataCache.pageInfo == null
                || pageDataCache.pageInfo.introBlock == null
                || !pageDataCache.pageInfo.showIntro) {
            return 0;
        }

        IntroBlock introBlock = pageDataCache.pageInfo.introBlock;
        // On type 3 pages, when the info strip's height plus the intro height passes the screen
        // height, the intro is left to the parent class, which draws nothing.
        if (imageData != null &&
                imageData.height + introBlock.height > DeviceUtils4.getScreenHeight(BaseApplication.getAppContext()) && pageDataCache.pageInfo.type == 3) {
            return super.drawTitle(canvas, pageDataCache, paintProvider, imageData);
        }

        // Intro text appears only on page 0 and only with a non-empty title and at least one line.
        // In every other case nothing is drawn and 0 is returned.
        if (pageDataCache.pageIndex != 0
                || TextUtils.isEmpty(introBlock.title)
                || introBlock.lines == null
                || introBlock.lines.isEmpty()) {
            return 0;
        }

        for (int i = 0; i < introBlock.lines.size(); i++) {
            String text = introBlock.lines.get(i);

            //绘制原始页文本（正文内容Paint）
            Paint textPaint = selectPaint(pageDataCache, paintProvider);
            // The baseline is marginTop + offsetY + i*lineHeight plus the font offset in one line
            // box. For example, lineHeight 60, marginTop 100, offsetY 20 and i = 2 give 240 plus
            // that offset.
            float baseLineY = computeIntroLineY(textPaint, i, introBlock, paintProvider);

            //两端对齐
            if (i == introBlock.lines.size() - 1) {//末行
                // As with body text, the last intro line keeps natural spacing, and earlier lines
                // are stretched to the content width.
                canvas.drawText(/*文本内容*/text, paintProvider.getMarginLeft(), baseLineY, textPaint);
            } else {
                float guess_width = 0;
                //文本内容
                int size = text.length();
                float[] widths = new float[size];
                textPaint.getTextWidths(/*文本内容*/text, widths);
                for (int size_i = 0; size_i < size; size_i++) {
                    guess_width += Math.ceil(widths[size_i]);
                }

                //计算每两个字之间应该加的空白
                float gap = (paintProvider.getContentWidth() - guess_width) / (text.length() - 1);

                float letterSpacedTextStartX = paintProvider.getMarginLeft();
                for (int count = 0; count < text.length(); count++) {//逐字写文本
                    canvas.drawText(text, count, count + 1, letterSpacedTextStartX, baseLineY, textPaint);
                    letterSpacedTextStartX += widths[count] + gap;
                }
            }
        }

        // The full block height is returned once the lines are drawn, whatever their count.
        return introBlock.height;
    }

    /**
     * 判断是否可以绘制本行
     * 正常页：交由父类判断
     * 非正常页：不得超过底部信息栏上方
     */
    @Override
    boolean shouldDrawLine(PageItem lineDataCache,
                           @NonNull PageData pageDataCache,
                           final PaintProvider paintProvider,
                           int lineIndex, String text, float baseLineY) {
        // Pages of type 0 defer to the base class's rule.
        if (pageDataCache.pageInfo != null && pageDataCache.pageInfo.type == 0) {
            return super.shouldDrawLine(lineDataCache, pageDataCache, paintProvider, lineIndex, text, baseLineY);
        }

        // For other pages, the limit is the view height minus the info-strip height, shifted by
        // the provider's vertical location. A line passes only if its descent stays at or above
        // that limit. For example, a 2000px view, a 100px strip and a location of 0 give 1900, so
        // baseline 1880 with descent 15 passes and descent 25 fails.
        int statusBar = paintProvider.getReadView().getViewHeight() - context.getResources().getDimensionPixelOffset(R.dimen.core_height_bookread_info) - paintProvider.getLocation()[1];
        float offset = computeDescentY(baseLineY, paintProvider);
        return offset <= statusBar;
    }

    private float computeHeaderY(float startY, Paint textPaint) {
        // Places a baseline inside a box of height height_remark_title that starts at startY.
        return TextMeasure.measureFontOffset(context.getResources().getDimensionPixelOffset(R.dimen.height_remark_title), textPaint) + startY;
    }

    private float computeDescentY(float baseLineY, final PaintProvider paintProvider) {
        // The descent always comes from the provider's text paint, whichever paint actually draws
        // the line.
        return baseLineY + paintProvider.getTextPaint().getFontMetricsInt().descent;
    }

    private float computeIntroLineY(Paint paint, int i, IntroBlock introBlock, final PaintProvider paintProvider) {
        // The baseline for intro line i is described with a worked example in drawTitle.
        return TextMeasure.measureFontOffset(introBlock.lineHeight, paint)
                + introBlock.lineHeight * i + paintProvider.getMarginTop() + introBlock.offsetY;
    }


}
