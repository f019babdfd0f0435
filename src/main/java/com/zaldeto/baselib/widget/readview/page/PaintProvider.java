package com.zaldeto.baselib.widget.readview.page;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.zaldeto.baselib.widget.readview.model.Chapter;
import com.zaldeto.baselib.widget.readview.model.PageState;

/**
 * Read side of ContentPaintSetter: the unbought-page paints, the styles and the captured background.
 * getPageState returns the state set through setPageState, or an empty one.
 */
public interface PaintProvider extends PageLayoutState<Chapter> {


    Paint getUnboughtTextPaint();

    Paint getUnboughtLargeTextPaint();

    int getLineHeight();

    int[] getLocation();

    PageStyleSetter.LineStyle getLineStyle();

    PageStyleSetter.ButtonStyle getButtonStyle();

    PageStyleSetter.TitleStyle getTitleStyle();

    int getUnboughtLineSpacing();

    int getDefaultMargin();

    Bitmap getBackgroundBitmap();

    PageState getPageState();
}
