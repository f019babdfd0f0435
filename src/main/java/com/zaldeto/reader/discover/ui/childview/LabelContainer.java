/*
 * Flows its existing children left to right into rows that wrap when the next child would exceed
 * the width, and can paint a small filled triangle behind them. onMeasure sizes the container from
 * those rows. onLayout groups the children into rows, places them and counts them, and getAllView
 * and getCount read what the last layout stored. setArrow positions the triangle, whose path is
 * built in onSizeChanged. dispatchDraw paints the triangle before the children, so they cover it
 * where they overlap.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.utils.DeviceUtils4;

import java.util.ArrayList;
import java.util.List;

/**
 * 可换行排列的标签容器，可在其上绘制一个三角箭头
 */
public class LabelContainer extends ViewGroup {

    private int rowIndex = 0;
    // 所有的控件
    private List<List<View>> rows = new ArrayList<List<View>>();

    private Paint arrowPaint = new Paint();

    private Path arrowPath;
    // 布局过的子控件个数
    private int count;
    private int arrowX;
    private int arrowY;
    private int arrowWidth;
    private int arrowHeight;
    private int arrowOffsetX;

    public LabelContainer(Context context) {
        this(context, null);
    }

    public LabelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        arrowPaint.setAntiAlias(true);
        arrowPaint.setColor(Color.parseColor("#F5F5F5"));
        arrowPaint.setStyle(Paint.Style.FILL);
        // Rounds the triangle's corners with a 2 px radius.
        arrowPaint.setPathEffect(new CornerPathEffect(2));
        // The triangle base is 20 dp wide and 10 dp tall, converted to pixels once here.
        arrowWidth = DeviceUtils4.dipToPx(context, 20);
        arrowHeight = DeviceUtils4.dipToPx(context, 10);
        rowIndex = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);// 父容器为其准备的空间大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);// 父容器对其的测量模式
        int height = MeasureSpec.getSize(heightMeasureSpec);// 父容器为其准备的空间大小
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);// 父容器对其的测量模式
        int currentLineWidth = 0;
        int resultWidth = 0;
        int resultHeight = 0;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            if (currentLineWidth + childWidth > width) {
                // 换行
                // 记录当前行的宽度，以及累加高度
                resultWidth = Math.max(resultWidth, Math.max(currentLineWidth, childWidth));
                // Each wrap adds the height of the child that opens the new row, and the last
                // child adds its height once more; three rows of 30 px children give 30 + 30 + 30
                // = 90. The width also takes childWidth, so a single child wider than the
                // container widens the result.
                resultHeight += childHeight;
                currentLineWidth = childWidth;
            } else {
                currentLineWidth += childWidth;// 依次向后继续叠加
            }
            if (i == cCount - 1) {// 最后一个元素再叠加一次
                resultHeight += childHeight;
                resultWidth = Math.max(resultWidth, currentLineWidth);
            }
        }
        // EXACTLY modes take the parent's size; otherwise the measured rows decide.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? width : resultWidth,
                (heightMode == MeasureSpec.EXACTLY) ? height : resultHeight);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        // Reset so getCount reflects only this layout pass.
        count = 0;
        int currentLineWidth = 0;
        int currentLineHeight = 0;
        List<View> rowViews = new ArrayList<>();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // 行高取最后一个子元素的高度
            currentLineHeight = childHeight;
            // Same wrap test as onMeasure, but against the laid-out width; the last child closes
            // the final row.
            if (currentLineWidth + childWidth > getWidth()) {// 换行
                rows.add(rowViews);
                rowViews = new ArrayList<>();
                rowViews.add(child);
                currentLineWidth = childWidth;
            } else {// 不换行
                rowViews.add(child);
                currentLineWidth += childWidth;
            }
            if (i == cCount - 1) {
                rows.add(rowViews);
            }
        }
        int left = 0;
        int top = 0;
        // 行数
        int rowCount = rows.size();
        // 遍历将我们的子view设置到屏幕上
        for (int i = 0; i < rowCount; i++) {
            rowViews = rows.get(i);
            left = 0;
            for (int j = 0; j < rowViews.size(); j++) {
                View child = rowViews.get(j);
                count++;
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            // Every row advances top by currentLineHeight, which after the first loop holds the
            // last child's height including its margins.
            top += currentLineHeight;
        }
    }

    /**
     * 获得容器内部的所有标签TextView
     */
    public ArrayList<View> getAllView() {
        // Flattens the stored rows back into one list in display order, GONE children included;
        // before the first layout it is empty.
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0, count = rows.size(); i < count; i++) {
            List<View> row = rows.get(i);
            for (int j = 0, childCount = row.size(); j < childCount; j++) {
                views.add(row.get(j));
            }
        }
        return views;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children always get MarginLayoutParams, from XML, from other params or by default, which
        // keeps the margin casts in onMeasure and onLayout valid.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default children fill the parent in both directions.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public int getCount(){
        return count;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn until setArrow yields a positive arrowX, that is, px greater than half
        // the arrow width.
        if (arrowX > 0) {
            canvas.save();
            // The translation puts the path origin at the base's left corner.
            canvas.translate(arrowOffsetX + arrowX, arrowY);
            canvas.drawPath(arrowPath, arrowPaint);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        arrowPath = new Path();
        arrowPath.moveTo(0, 0);
        // The path runs from the base's right corner (arrowWidth, 0) up to the tip (arrowWidth /
        // 2, -arrowHeight) and back to (0, 0), so the tip points upward. It depends only on the
        // arrow size, not on w or h.
        arrowPath.moveTo(arrowWidth, 0);
        arrowPath.lineTo(arrowWidth / 2, -arrowHeight);
        arrowPath.lineTo(0, 0);
        arrowPath.close();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setArrow(int px, int py, int color) {
        // Example: with arrowWidth 40 and arrowHeight 20 px, setArrow(100, 50) gives arrowX 80 and
        // arrowY 70, so the tip lands at (100, 50) plus arrowOffsetX and the base lies along y =
        // 70. The color replaces the one set in the constructor.
        arrowX = px - arrowWidth / 2;
        arrowY = py + arrowHeight;
        arrowPaint.setColor(color);
        invalidate();
    }
}
