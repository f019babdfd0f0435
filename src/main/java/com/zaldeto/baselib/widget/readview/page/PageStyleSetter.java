/*
 * Groups three paint bundles used alongside the unbought-page settings: LineStyle, ButtonStyle and
 * TitleStyle. Each builds antialiased, subpixel, bitmap-filtering paints in its constructor.
 * ContentPaintSetter stores the instances passed to the style setters and hands them back
 * unchanged.
 */
package com.zaldeto.baselib.widget.readview.page;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.R;
import com.zaldeto.baselib.widget.readview.model.PageData;
import com.zaldeto.baselib.widget.readview.model.PageState;

/**
 * Page setter for PageData pages with a text size and line spacing for unbought pages, a captured
 * background view, and paints for lines, buttons and titles.
 */
public interface PageStyleSetter extends PageSetter<PageData> {

    void setUnboughtTextSize(float size);

    void setUnboughtLineSpacing(int spacing);

    void setBackgroundView(View backgroundView);

    void setPageState(PageState pageState);

    void setLineStyle(LineStyle style);

    void setButtonStyle(ButtonStyle style);

    void setTitleStyle(TitleStyle style);

    /**
     * All four paints share the same flags; sizes and colors are left to callers.
     */
    class LineStyle{

        public Paint textPaint;

        public Paint boldPaint;

        public Paint linePaint;

        public Paint highlightPaint;

        private int lineSpacing;

        private int lineHeight;

        public LineStyle(){
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setSubpixelText(true);
            textPaint.setFilterBitmap(true);

            boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boldPaint.setSubpixelText(true);
            boldPaint.setFilterBitmap(true);

            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setSubpixelText(true);
            linePaint.setFilterBitmap(true);

            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setSubpixelText(true);
            highlightPaint.setFilterBitmap(true);
        }

        /**
         * Line height comes from linePaint, not textPaint, so set linePaint's size first; e.g.
         * metrics 21 plus spacing 6 gives 27. Negative spacing is not clamped here, unlike in
         * PaintSetter.setLineSpacing.
         */
        public void setLineSpacing(int spacing) {
            lineSpacing = spacing;
            lineHeight = Math.round(linePaint.getFontMetricsInt(null) + lineSpacing);
        }

        public int getLineSpacing() {
            return lineSpacing;
        }

        /**
         * Zero until setLineSpacing runs.
         */
        public int getLineHeight() {
            return lineHeight;
        }
    }


    /**
     * Only strokePaint differs from the others: it draws outlines instead of filled shapes.
     * background stays null until a caller sets it.
     */
    class ButtonStyle{

        public Paint textPaint;

        public Paint strokePaint;

        public Paint fillPaint;

        public Paint highlightPaint;

        public Drawable background;

        public ButtonStyle(){

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setSubpixelText(true);
            textPaint.setFilterBitmap(true);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setSubpixelText(true);
            strokePaint.setFilterBitmap(true);
            // Stroke width is in pixels, so the outline stays 2px at any density.
            strokePaint.setStrokeWidth(2);
            strokePaint.setStyle(Paint.Style.STROKE);


            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setSubpixelText(true);
            fillPaint.setFilterBitmap(true);

            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setSubpixelText(true);
            highlightPaint.setFilterBitmap(true);
        }
    }


    /**
     * Text size comes from a dimension resource read through the application context at
     * construction; icon starts null.
     */
    class TitleStyle{

        public Paint textPaint;

        public Drawable icon;

        public TitleStyle(){
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setSubpixelText(true);
            textPaint.setFilterBitmap(true);
            // getDimensionPixelOffset truncates to an int; e.g. 15.75px becomes 15.
            textPaint.setTextSize(BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.textsize_15));
        }
    }
}
