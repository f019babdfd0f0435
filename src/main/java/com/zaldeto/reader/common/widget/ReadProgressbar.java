/*
 * Draws a reading progress control: a dark pill-shaped bar, a small downward triangle below it
 * placed by progress against maxProgress, an optional return icon at the bar's left, a subtitle
 * flush right and a title centered in the space between. Setters only store values, so changes
 * show on the next draw. Touches go through a GestureDetector, and a tap in the icon's horizontal
 * span above the bottom padding calls the ReturnClickListener when the icon is visible and a
 * listener is set. Nothing is drawn while maxProgress is 0 or less.
 */
package com.zaldeto.reader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.reader.R;

/**
 * 阅读页面-进度条
 */
public class ReadProgressbar extends View {

    private Paint barPaint = new Paint();
    private Paint titlePaint = new Paint();
    private Paint subTitlePaint = new Paint();
    private Path roundBoxPath = new Path();

    private static final int VERTICAL_PADDING = 8;
    private static final int LEFT_MARGIN = 20;
    private static final int RIGHT_MARGIN = 20;

    private static final int RETURN_ICON_WIDTH = 25;

    private static final int ARROW_WIDTH = 16;
    private static final int TEXT_GAP = 13;
    private static final int TITLE_MARGIN = 20;

    private Drawable returnIcon;
    private String title;
    private String subTitle;
    private boolean returnVisible;

    private int returnTouchWidth; //触发返回速读的的横向大小
    private int returnIconSize;
    private int returnTouchLeft; //触发返回速读的左边位置
    private int returnTouchRight; //触发返回速读的右边位置

    private ReturnClickListener returnListener;

    private int progress = 0;
    private int maxProgress = 100;

    public ReadProgressbar(Context context) {
        super(context);
        initView();
    }

    public ReadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReadProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The touch span runs from 20dp to 45dp from the left edge; the icon is drawn across that
        // same 25dp span at 20dp tall, and text starts 13dp after it.
        returnIconSize = DeviceUtils4.dipToPx(getContext(), 20);
        returnTouchWidth = DeviceUtils4.dipToPx(getContext(), RETURN_ICON_WIDTH);

        returnTouchLeft = DeviceUtils4.dipToPx(getContext(), LEFT_MARGIN);
        returnTouchRight = returnTouchLeft + returnTouchWidth;

        barPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_2B2B2B));
        barPaint.setAntiAlias(true);

        titlePaint.setSubpixelText(true);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(DeviceUtils4.spToPx(getContext(), 14));
        titlePaint.setColor(ContextCompat.getColor(getContext(), R.color.white_C7C7C7));

        subTitlePaint.setSubpixelText(true);
        subTitlePaint.setAntiAlias(true);
        subTitlePaint.setTextSize(DeviceUtils4.spToPx(getContext(), 10));
        subTitlePaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_8D8D8D));

        returnIcon = ContextCompat.getDrawable(getContext(), R.mipmap.read_chapter_return);

        // gestureListener is set by a field initializer, and those run before any constructor
        // body, so it is already assigned here although declared further down.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setReturnVisible(boolean returnVisible) {
        this.returnVisible = returnVisible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setReturnOnClickListener(ReturnClickListener returnListener) {
        this.returnListener = returnListener;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (maxProgress > 0) {
            //画出底部Progress
            int offset = (getHeight() - DeviceUtils4.dipToPx(getContext(), VERTICAL_PADDING)) / 2;
            // offset is both the pill's corner radius and half its height, so the pill fills the
            // view height minus the 8dp padding and leaves that strip for the arrow; height 48px
            // with 16px padding gives offset 16 and a 32px pill.
            roundBoxPath.reset();
            roundBoxPath.moveTo(offset, 0);
            roundBoxPath.lineTo(getWidth() - offset, 0);
            RectF rightBox = new RectF(getWidth() - offset * 2, 0, getWidth(), offset * 2);
            // The right arc sweeps 180 degrees from the top (270) down to the bottom and the left
            // one from the bottom (90) back up, rounding both ends.
            roundBoxPath.arcTo(rightBox, 270, 180, false);
            roundBoxPath.lineTo(offset, offset * 2);
            RectF leftBox = new RectF(0, 0, offset * 2, offset * 2);
            roundBoxPath.arcTo(leftBox, 90, 180, false);
            roundBoxPath.close();
            canvas.save();
            canvas.drawPath(roundBoxPath, barPaint);
            canvas.restore();

            //画指标箭头
            int arrowSize = DeviceUtils4.dipToPx(getContext(), ARROW_WIDTH);
            //计算移动的偏移
            float offsetProgress = (float) ((getWidth() - offset * 2) * progress / maxProgress);
            // The arrow's left edge travels over the width minus twice the radius minus the arrow
            // width, so it sits at the left radius at 0 and its right edge meets the right radius
            // at maxProgress. With width 400, offset 16, arrow 32 and progress 50 of 100:
            // 368*50/100 = 184, minus 16 is 168, so the left edge is at 184 and the tip at 200,
            // the center. Both products are divided in int before the float conversion.
            float arrowOffset = offsetProgress - (progress * arrowSize / maxProgress);

            roundBoxPath.reset();

            // The triangle hangs from the pill's bottom edge to the view's bottom, tip at the
            // arrow's horizontal center.
            roundBoxPath.moveTo(offset + arrowOffset, offset * 2);
            roundBoxPath.lineTo(offset + arrowOffset + (arrowSize / 2), getHeight());
            roundBoxPath.lineTo(offset + arrowOffset + arrowSize, offset * 2);

            roundBoxPath.close();
            canvas.save();
            canvas.drawPath(roundBoxPath, barPaint);
            canvas.restore();

            //画出返回icon
            int textStartOffset = returnTouchRight + DeviceUtils4.dipToPx(getContext(), TEXT_GAP);

            if (returnVisible) {
                returnIcon.setBounds(returnTouchLeft, (offset * 2 - returnIconSize) / 2, returnTouchRight, (offset * 2 - returnIconSize) / 2 + returnIconSize);
                returnIcon.draw(canvas);
            }

            float titleWidth;
            //draw SubTitle
            if (!TextUtils.isEmpty(subTitle)) {
                //计算SubTitle的位置,并绘制
                float subTitleStart = getWidth() - DeviceUtils4.dipToPx(getContext(), TITLE_MARGIN) - TextMeasure.measureWidth(subTitle, subTitlePaint);
                canvas.drawText(subTitle, subTitleStart, TextMeasure.getBaseline(offset * 2, subTitlePaint), subTitlePaint);

                // With a subtitle the title gets the space between the icon area and the subtitle
                // less another 13dp gap; without one it gets the width minus textStartOffset on
                // both sides, which centers it on the whole view.
                titleWidth = (subTitleStart - textStartOffset) - DeviceUtils4.dipToPx(getContext(), TEXT_GAP);
            } else {
                titleWidth = getWidth() - textStartOffset * 2;
            }

            if (!TextUtils.isEmpty(title)) {
                //title格式化
                int pos = titlePaint.breakText(title, true, titleWidth, null);
                if (pos < title.length()) {
                    //需要格式化
                    String formatTitle = title.substring(0, pos) + "…";
                    float firstTitleStart = textStartOffset + (titleWidth - TextMeasure.measureWidth(formatTitle, titlePaint)) / 2;
                    canvas.drawText(formatTitle, firstTitleStart, TextMeasure.getBaseline(offset * 2, titlePaint), titlePaint);
                } else {
                    float titleStart = textStartOffset + (titleWidth - TextMeasure.measureWidth(title, titlePaint)) / 2;
                    canvas.drawText(title, titleStart, TextMeasure.getBaseline(offset * 2, titlePaint), titlePaint);
                }
            }
        }
    }

    private GestureDetector gestureDetector = null;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true inside the return area makes onTouchEvent claim the down event, so
            // the rest of the gesture, including the up that leads to onSingleTapUp, reaches this
            // view; elsewhere View's own handling decides.
            if (returnVisible
                    && e.getX() >= returnTouchLeft
                    && e.getX() <= returnTouchRight
                    && e.getY() <= getHeight() - DeviceUtils4.dipToPx(getContext(), VERTICAL_PADDING)
                    && returnListener != null) {
                return true;
            }
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Same area test as onDown, and ViewUtils.isFastClick() must also return false before
            // the listener is called.
            if (returnVisible
                    && e.getX() >= returnTouchLeft
                    && e.getX() <= returnTouchRight
                    && e.getY() <= getHeight() - DeviceUtils4.dipToPx(getContext(), VERTICAL_PADDING)
                    && !ViewUtils.isFastClick()
                    && returnListener != null) {
                returnListener.onReturnClick();
                return true;
            }
            return super.onSingleTapUp(e);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; View's default handling runs only when the detector
        // does not report it handled.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public interface ReturnClickListener {
        void onReturnClick();
    }
}
