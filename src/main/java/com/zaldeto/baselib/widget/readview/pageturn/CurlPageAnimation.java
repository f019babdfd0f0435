/*
 * Renders a corner page-curl turn on a canvas: the current page is cut along a fold line, the next
 * page shows under the lifted corner, and the lifted flap is drawn as a mirrored, tinted copy of
 * the current page. onMoveTo picks the anchoring right-hand corner and sets movePoint. Each
 * drawPage call then runs calculateCurl, which derives every fold and bezier point into shared
 * fields, and the draw helpers read those fields and reuse pagePath and shadowPath. adjustDuration
 * animates movePoint off the page with a PointF animator, and onAnimationEnd clears the geometry
 * before the base class handler runs.
 */
package com.zaldeto.baselib.widget.readview.pageturn;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;

/**
 * Page curl animation: the current page is folded back from a right-hand corner to reveal the next page.
 * 仿真翻页动画：当前页从右侧页角卷起，露出下一页。
 */

class CurlPageAnimation extends BasePageAnimation implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    // --- Curl geometry 卷曲几何 ---
    private float curlLength; // distance from the touch point to the page corner 触摸点到页角的距离
    private PointF animatedPoint; // Animated touch point during scroll animation 翻滚动画中的动态触摸点
    private PointF arcStart = new PointF(); // start of the first bezier curve 第一条贝塞尔曲线的起点
    private PointF arcMidCtrl0 = new PointF(); // start of the second bezier curve 第二条贝塞尔曲线的起点
    private GradientDrawable shadowBlack0_1;
    private GradientDrawable shadowBlack100_0,shadowBlack100_02;
    private GradientDrawable shadowBlackTop,shadowBlackLight;
    private GradientDrawable foldShadowLeftRight, foldShadowRightLeft, foldShadowTopBottom;

    // First bezier curve (along the horizontal page edge) 第一条贝塞尔曲线（沿水平页边）
    private PointF moveY = new PointF(); // control point 控制点
    private PointF moveXpoint = new PointF(); // midpoint between touch point and corner 触摸点与页角的中点
    private PointF firstArcEnd = new PointF();
    private PointF firstArcVertex = new PointF();

    // Second bezier curve (along the vertical page edge) 第二条贝塞尔曲线（沿垂直页边）
    private PointF bottomLeft = new PointF(); // control point 控制点
    private PointF secondArcEnd = new PointF();
    private PointF secondArcVertex = new PointF();

    // Page corner the curl starts from (top-right or bottom-right) 卷曲起始的页角（右上或右下）
    private PointF pageTopRight = new PointF();

    // --- Corner flag 页角标志 ---
    private boolean isTopRightCorner;

    // --- Path buffers for canvas clipping 用于画布裁切的路径缓冲区 ---
    private Path pagePath;
    private Path shadowPath;
    /**
     * Tints the mirrored flap: each colour channel is scaled by 0.8 and raised by 80, and alpha is
     * scaled by 0.4, so the flap is drawn paler and partly transparent over the page below.
     */
    private ColorMatrixColorFilter shadowFilter;
    private Matrix shadowMatrix;
    /**
     * Backing values for the reflection in drawFrontShadow. Only entries 0, 1, 3 and 4 are
     * rewritten each frame; the trailing 1 and the zero translation keep it a plain linear map,
     * and the pivot is added by pre- and post-translation.
     */
    private float[] matrixValues = {0, 0, 0, 0, 0, 0, 0, 0, 1f};

    CurlPageAnimation() {

        initDrawable();

        pagePath = new Path();
        shadowPath = new Path();
        ColorMatrix cm = new ColorMatrix();
        float a = 80;
        float[] array = new float[]{
                0.8f, 0, 0, 0, a,
                0, 0.8f, 0, 0, a,
                0, 0, 0.8f, 0, a,
                0, 0, 0, 0.4f, 0
        };
        cm.set(array);
        shadowFilter = new ColorMatrixColorFilter(cm);
        shadowMatrix = new Matrix();
    }

    private void initDrawable() {
        int[] mBackShadowColors = new int[]{0x333333, 0x90333333};
        shadowBlack100_0 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mBackShadowColors);
        shadowBlack100_0.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowBlack0_1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors);
        shadowBlack0_1.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] mBackShadowColors2 = new int[]{0x80111111, 0x111111};
        shadowBlack100_02 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, mBackShadowColors2);
        shadowBlack100_02.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowBlackTop = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors2);
        shadowBlackTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int[] shadowColors = new int[]{0x80111111, 0x111111};
        foldShadowLeftRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        foldShadowLeftRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        foldShadowRightLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
        foldShadowRightLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        foldShadowTopBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        foldShadowTopBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowBlackLight = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        shadowBlackLight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void drawPage(Canvas canvas, Bitmap currentBitmap, Bitmap nextBitmap, boolean direction) {
        super.drawPage(canvas, currentBitmap, nextBitmap, direction);
        // The geometry is recomputed every frame before drawing. clipBitmapOutside must run first
        // because it rebuilds pagePath, which drawBackPage, drawTopShadow and drawFrontShadow all
        // clip against.
        calculateCurl();

        if (currentBitmap == null || currentBitmap.isRecycled()) return;

        clipBitmapOutside(canvas, currentBitmap, pagePath);
        if (nextBitmap == null || nextBitmap.isRecycled()) return;
        drawBackPage(canvas, nextBitmap);
        drawTopShadow(canvas);
        drawFrontShadow(canvas, currentBitmap);
    }

    @Override
    public void adjustDuration() {
        super.adjustDuration();
        // An offset added to movePoint.x: 2.5 view widths to the right when moving forward without
        // overscroll, 2 widths to the left otherwise, with overscroll reversing the choice.
        float targetX = isForward
                ? (isOverScrolled() ? reader.getViewWidth() * -2.0f : reader.getViewWidth() * 2.5f)
                : (isOverScrolled() ? reader.getViewWidth() * 2.5f : reader.getViewWidth() * -2.0f);

        // Both branches reduce to the corner's own edge, the view height for a bottom corner and 1
        // for a top one. For example, height 1000 and movePoint.y 700 give (1000 - 700) + 700 =
        // 1000, which the next check lowers to 999.
        float endY = (pageTopRight.y > 0 ? reader.getViewHeight() - movePoint.y : 1.0f - movePoint.y) + movePoint.y;

        if (endY == 0) {
            endY = 1;
        } else if (endY == reader.getViewHeight()) {
            endY = reader.getViewHeight() - 1;
        }

        PointF downPoint = new PointF(targetX + movePoint.x, endY);


        // The animator starts from a copy, so it never holds the live point; onAnimationUpdate
        // writes each interpolated value back into movePoint.
        animator.setObjectValues(new PointF(movePoint.x, movePoint.y), downPoint);
        animator.setEvaluator(new PointFEvaluator());
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedPoint = (PointF) animation.getAnimatedValue();
        movePoint.x = animatedPoint.x;
        movePoint.y = animatedPoint.y;
        context.getReadView().postInvalidate();
        context.onAnimationReset();
    }

    @Override
    public void onMoveTo(PointF touchPoint, boolean forward, boolean isClick) {
        isForward = forward;

        // In the tap branch the curl comes from the bottom-right corner with the point on the
        // bottom row; only the x chosen below differs.
        if (isClick) {
            // Tap to turn page — curl from the bottom-right corner
            updateArcEndpoints(reader.getViewWidth() - 1, reader.getViewHeight() - 1);
            int leftScreen = touchPoint.x <= (reader.getViewWidth() / 2) ? 1 : 0;

            // With taps reversed, a left-half tap puts the point at the right edge and a
            // right-half tap sends it 100 pixels past the left edge; normal mode swaps the two.
            if (reader.isTapReversed()) {
                if (leftScreen ==1) {
                     movePoint.x  =reader.getViewWidth() -1;
                } else {
                    // off-screen left
                     movePoint.x =-100;
                }
            } else {
                // Normal mode: mirror
                if (leftScreen ==1) {
                     movePoint.x =-100;
                } else {
                     movePoint.x =reader.getViewWidth() -1;
                }
            }
            movePoint.y = reader.getViewHeight() - 1;

        } else {
            movePoint.x = touchPoint.x;
            // Outside the middle third the curl follows the finger, otherwise it stays on the bottom edge
            if (!forward && !(downPoint.y > reader.getViewHeight() / 3 && downPoint.y < reader.getViewHeight() * 2 / 3)) {
                updateArcEndpoints(touchPoint.x, downPoint.y);
                movePoint.y = touchPoint.y;
            } else {
                updateArcEndpoints(reader.getViewWidth() - 1, reader.getViewHeight() - 1);
                movePoint.y = reader.getViewHeight() - 1;
            }
        }
    }


    @Override
    public void onAnimationEnd(Animator animator) {
        curlLength = 0;
        pagePath.reset();
        shadowPath.reset();
        arcStart = new PointF();
        moveY = new PointF();
        firstArcVertex = new PointF();
        firstArcEnd = new PointF();
        arcMidCtrl0 = new PointF();
        bottomLeft = new PointF();
        secondArcVertex = new PointF();
        secondArcEnd = new PointF();
        pageTopRight = new PointF();
        moveXpoint = new PointF();

        super.onAnimationEnd(animator);
    }


    /**
     * Picks the page corner the curl starts from: top-right when y lies in the upper half, otherwise bottom-right.
     * <p>
     * 选择卷曲起始的页角：y 在上半部分时为右上角，否则为右下角。
     */
    private void updateArcEndpoints(float x, float y) {
        // The x argument is unused; the corner is always on the right edge and y alone picks top
        // or bottom. With height 1000, y = 500 gives the top corner and y = 501 the bottom one,
        // and the flag is true exactly for the top corner.
        pageTopRight.x = reader.getViewWidth();
        pageTopRight.y = (y <= reader.getViewHeight() / 2 ? 0 : reader.getViewHeight());
        isTopRightCorner = pageTopRight.x == reader.getViewWidth() && pageTopRight.y == 0;
    }

    /**
     * Calculates the curl geometry given the touch position and fixed corner anchor.
     */
    private void calculateCurl() {
        // The fold line is the perpendicular bisector of the touch-to-corner segment through this
        // midpoint. moveY and bottomLeft are where it meets the corner's horizontal and vertical
        // page edges.
        moveXpoint.x = (movePoint.x + pageTopRight.x) / 2f;
        moveXpoint.y = (movePoint.y + pageTopRight.y) / 2f;

        // Worked example with corner (1000, 1500) and touch (600, 1100): midpoint (800, 1300), so
        // moveY.x = 800 - 200 * 200 / 200 = 600 and bottomLeft.y = 1500 - 200 * 400 / 200 = 1100.
        moveY.x = moveXpoint.x - (pageTopRight.y - moveXpoint.y) * (pageTopRight.y - moveXpoint.y) / (pageTopRight.x - moveXpoint.x);
        moveY.y = pageTopRight.y;

        bottomLeft.x = pageTopRight.x;
        bottomLeft.y = pageTopRight.y - (pageTopRight.y - moveXpoint.y) * (pageTopRight.x - moveY.x) / (moveXpoint.x - moveY.x);

        // arcStart sits on the same edge, half the corner-to-moveY distance further from the
        // corner: 600 - 400 / 2 = 400 in the example.
        arcStart.x = moveY.x - (pageTopRight.x - moveY.x) / 2f;
        arcStart.y = pageTopRight.y;
        // Keep the curl start inside the page by pulling the touch point back
        if (movePoint.x > 0 && movePoint.x < reader.getViewWidth() && (arcStart.x < 0 || arcStart.x > reader.getViewWidth())) {
            // A negative arcStart.x is turned into width - arcStart.x, so in both cases arcStart.x
            // ends up beyond the width and the ratio width / arcStart.x used below is under 1.
            if (arcStart.x < 0) {
                arcStart.x = reader.getViewWidth() - arcStart.x;
            }

            // Both offsets of the touch point from the corner are scaled by width / arcStart.x,
            // pulling the point toward the corner along its line. movePoint itself is overwritten,
            // so later frames start from the pulled-back point.
            float dis =  Math.abs(pageTopRight.x - movePoint.x);
            float f1 = reader.getViewWidth() * dis;
            float f2 = f1 / arcStart.x;
            movePoint.x = Math.abs(pageTopRight.x - f2);
            float f3 =  Math.abs(pageTopRight.x - movePoint.x) *Math.abs(pageTopRight.y - movePoint.y);
            float f4 = f3 / dis;
            movePoint.y = Math.abs(pageTopRight.y - f4);

            moveXpoint.x = (movePoint.x + pageTopRight.x) / 2f;
            moveXpoint.y = (movePoint.y + pageTopRight.y) / 2f;
            moveY.x = moveXpoint.x - (pageTopRight.y - moveXpoint.y) * (pageTopRight.y - moveXpoint.y) / (pageTopRight.x - moveXpoint.x);
            moveY.y = pageTopRight.y;
            bottomLeft.x = pageTopRight.x;
            bottomLeft.y = moveXpoint.y - (pageTopRight.x - moveXpoint.x) * (pageTopRight.x - moveXpoint.x) / (pageTopRight.y - moveXpoint.y);
            arcStart.x = moveY.x - (pageTopRight.x - moveY.x) / 2f;
        }


        // The touch-to-corner distance, hypot(400, 400) = 565.7 in the example; drawBackPage uses
        // a quarter of it as its shadow width.
        curlLength = (float) Math.hypot(movePoint.x - pageTopRight.x, movePoint.y - pageTopRight.y);

        // arcMidCtrl0 lies on the vertical edge, half the corner-to-bottomLeft distance beyond
        // bottomLeft: 1100 - 400 / 2 = 900 in the example. Each curve ends where a line from the
        // touch point to its control point crosses the arcStart-arcMidCtrl0 line.
        float dis = pageTopRight.y-bottomLeft.y;
        arcMidCtrl0.x = pageTopRight.x;
        arcMidCtrl0.y = bottomLeft.y - dis / 2f;
        firstArcEnd = intersection(movePoint, moveY, arcStart, arcMidCtrl0);
        secondArcEnd = intersection(movePoint, bottomLeft, arcStart, arcMidCtrl0);
        // Each vertex is the quadratic bezier's point at t = 0.5, (start + 2 * control + end) / 4,
        // written as the average of the chord midpoint and the control point.
        firstArcVertex.x = ((arcStart.x + firstArcEnd.x) / 2f + moveY.x) / 2f;
        firstArcVertex.y = ((arcStart.y + firstArcEnd.y) / 2f + moveY.y) / 2f;
        secondArcVertex.x = ((arcMidCtrl0.x + secondArcEnd.x) / 2f + bottomLeft.x) / 2f;
        secondArcVertex.y = ((arcMidCtrl0.y + secondArcEnd.y) / 2f + bottomLeft.y) / 2f;
    }

    /**
     * Returns the intersection point of two lines (Xa,Ya)-(Xb,Yb) and (Xc,Yc)-(Xd,Yd).
     */
    private PointF intersection(PointF a, PointF b, PointF c, PointF d) {
        PointF intersection = new PointF();
        float Xa = a.x;
        float Ya = a.y;
        float Xb = b.x;
        float Yb = b.y;
        float Xc = c.x;
        float Yc = c.y;
        float Xd = d.x;
        float Yd = d.y;

        // Each line is written as y = slope * x + intercept and the two are equated. Neither line
        // may be vertical, and they must not be parallel, or the divisions give infinity or NaN.
        float ab = (Ya - Yb) / (Xa - Xb);
        float cb = (Xa * Yb - Xb * Ya) / (Xa - Xb);
        float cd = (Xc * Yd - Xd * Yc) / (Xc - Xd);
        float cde = (Yc - Yd) / (Xc - Xd);
        intersection.x = (cd - cb) / (ab - cde);
        intersection.y = ab * intersection.x + cb;
        return intersection;
    }

    /**
     * Clips the current page bitmap to the visible (non-curled) region.
     */
    private void clipBitmapOutside(Canvas canvas, Bitmap bitmap, Path path) {
        // Outlines the lifted corner: along the first curve to firstArcEnd, out to the touch
        // point, back to secondArcEnd, along the second curve, then to the corner. drawPage passes
        // this same pagePath as the path argument, so the XOR clip leaves everything but the
        // corner.
        pagePath.reset();
        pagePath.moveTo(arcStart.x, arcStart.y);
        pagePath.quadTo(moveY.x, moveY.y, firstArcEnd.x, firstArcEnd.y);
        pagePath.lineTo(movePoint.x, movePoint.y);
        pagePath.lineTo(secondArcEnd.x, secondArcEnd.y);
        pagePath.quadTo(bottomLeft.x, bottomLeft.y, arcMidCtrl0.x, arcMidCtrl0.y);
        pagePath.lineTo(pageTopRight.x, pageTopRight.y);
        pagePath.close();
        canvas.save();
        canvas.clipPath(path, Region.Op.XOR);
        // Draw the current page (with the curled corner missing)
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.restore();
    }

    /**
     * Draws the shadows along the two edges of the curled corner (左右两边翻折线的阴影).
     * <p>
     * 在卷起页角的两条边上描绘阴影效果。
     */
    private void drawTopShadow(Canvas canvas) {
        float so = (float) Math.hypot(this.reader.getViewWidth(), this.reader.getViewHeight());

        double movePointTopShadow1;
        if (isTopRightCorner) {
            // The angle of the touch-to-moveY edge, with its sign flipped for the top corner.
            // moveY1 is a point 35.35 pixels from the touch point along the turned direction and
            // closes the quadrilateral that bounds both shadow strips.
            movePointTopShadow1 = Math.PI / 4 - Math.atan2(moveY.y -  movePoint.y ,movePoint.x -  moveY.x);
        } else {
            movePointTopShadow1 = Math.PI / 4 - Math.atan2(movePoint.y - moveY.y ,movePoint.x -  moveY.x);
        }
        double cos1 = Math.cos(movePointTopShadow1) * 35.35;
        double sin1 = Math.sin(movePointTopShadow1) * 35.35;
        float moveY1x = (float) (movePoint.x + cos1);
        float moveY1y = isTopRightCorner ? (float) (movePoint.y + sin1) : (float) (movePoint.y - sin1);

        {
            shadowPath.reset();
            shadowPath.moveTo(moveY1x, moveY1y);
            shadowPath.lineTo(movePoint.x, movePoint.y);
            shadowPath.lineTo(moveY.x, moveY.y);
            shadowPath.lineTo(arcStart.x, arcStart.y);
            shadowPath.close();

            canvas.save();
            canvas.clipPath(pagePath, Region.Op.XOR);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);

            GradientDrawable drawable;
            int l, r, t, b;
            // A 25-pixel strip is placed right of moveY for the top corner and left of it for the
            // bottom corner. The canvas is then rotated around moveY so the strip, running a
            // screen diagonal upward, lies along the flap edge outside the corner region.
            if (isTopRightCorner) {
                l = (int) (moveY.x);
                r = (int) (moveY.x) + 25;
                drawable = foldShadowLeftRight;
            } else {
                l = (int) (moveY.x - 25);
                r = (int) (moveY.x)+1;
                drawable = foldShadowRightLeft;
            }
            double atan = Math.atan2(movePoint.x - moveY.x ,moveY.y -movePoint.y);

            float degrees = (float) Math.toDegrees(atan);
            canvas.rotate(degrees, moveY.x, moveY.y);
            t = (int) (moveY.y - so);
            b = (int) (moveY.y);

            drawable.setBounds(l, t, r, b);
            drawable.draw(canvas);
            canvas.restore();
        }

        {
            shadowPath.reset();
            shadowPath.moveTo(moveY1x, moveY1y);
            shadowPath.lineTo(movePoint.x, movePoint.y);
            shadowPath.lineTo(bottomLeft.x, bottomLeft.y);
            shadowPath.lineTo(arcMidCtrl0.x, arcMidCtrl0.y);
            shadowPath.close();

            canvas.save();
            canvas.clipPath(pagePath, Region.Op.XOR);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);

            GradientDrawable drawable;
            int t, b, l, r;
            if (isTopRightCorner) {
                t = (int) (bottomLeft.y);
                b = (int) (bottomLeft.y + 25);
                drawable = foldShadowTopBottom;
            } else {
                t = (int) (bottomLeft.y - 25);
                b = (int) (bottomLeft.y + 1);
                drawable = shadowBlackLight;
            }
            double atan = Math.atan2(bottomLeft.y - movePoint.y,bottomLeft.x - movePoint.x);
            float degrees = (float) Math.toDegrees(atan);
            canvas.rotate(degrees, bottomLeft.x, bottomLeft.y);
            // When bottomLeft is above the page, the view height is subtracted before its distance
            // from the origin is measured. If that distance exceeds the diagonal, the strip is
            // shifted left by it; otherwise it ends at bottomLeft.x.
            float topAdjustment = bottomLeft.y < 0 ? bottomLeft.y -  reader.getViewHeight() : bottomLeft.y;
            l = (int) (bottomLeft.x - so);

            int leftOffset = (int) Math.hypot(bottomLeft.x, topAdjustment);
            if (leftOffset > so) {
                l = (int) (bottomLeft.x - 25) - leftOffset;
                r = (int) (bottomLeft.x + so) - leftOffset;
            } else {
                r = (int) (bottomLeft.x);
            }
            drawable.setBounds(l, t, r, b);
            drawable.draw(canvas);
            canvas.restore();
        }
    }



    /**
     * Draws the next page and the shadow on it (承印面的阴影效果).
     */
    private void drawBackPage(Canvas canvas, Bitmap bitmap) {
        // The area between the line through the two curve vertices and the corner. Intersected
        // with pagePath, it is the part of the lifted corner where the next page shows.
        shadowPath.reset();
        shadowPath.moveTo(arcStart.x, arcStart.y);
        shadowPath.lineTo(firstArcVertex.x, firstArcVertex.y);
        shadowPath.lineTo(secondArcVertex.x, secondArcVertex.y);
        shadowPath.lineTo(arcMidCtrl0.x, arcMidCtrl0.y);
        shadowPath.lineTo(pageTopRight.x, pageTopRight.y);
        shadowPath.close();

        // The fold angle used to align the gradient strip around arcStart. The strip is a quarter
        // of curlLength wide (about 141 for 565.7), to the right of arcStart for the top corner
        // and to its left for the bottom one before rotation. It reaches a screen diagonal
        // downward.
        float degrees = (float) Math.toDegrees(Math.atan2(moveY.x-pageTopRight.x ,bottomLeft.y - pageTopRight.y));
        int l, r, b;
        GradientDrawable drawable;
        if (isTopRightCorner) {
            l = (int)arcStart.x;
            r = (int) (arcStart.x + curlLength / 4f);
            drawable = shadowBlackTop;
        } else {
            l = (int) (arcStart.x - curlLength / 4f);
            r = (int)arcStart.x;
            drawable = shadowBlack100_02;
        }
        canvas.save();
        canvas.clipPath(pagePath);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        // Draw the next page bitmap (承印面，即下一页)
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.rotate(degrees, arcStart.x, arcStart.y);
        b = (int) ((float) Math.hypot(reader.getViewWidth(), reader.getViewHeight()) + arcStart.y);

        drawable.setBounds(l, (int) (arcStart.y), r, b);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the back side of the curled page, mirrored and tinted, with its shadow.
     * <p>
     * 画卷起部分的背面（镜像并着色）及其阴影
     */
    private void drawFrontShadow(Canvas canvas, Bitmap bitmap) {
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);

        float so = (float) Math.hypot(this.reader.getViewWidth(), this.reader.getViewHeight());
        // The flap shadow width is the smaller of two half-gaps, from moveY to the arcStart-moveY
        // midpoint and from bottomLeft to the arcMidCtrl0-bottomLeft midpoint. The cast truncates
        // the sum before halving; the example gives min(|500 - 600|, |1000 - 1100|) = 100.
        float dom = Math.min(
                Math.abs((int) (arcStart.x + moveY.x) / 2 - moveY.x),
                Math.abs((int) (arcMidCtrl0.y + bottomLeft.y) / 2 - bottomLeft.y));

        // The unit vector along the fold from moveY to bottomLeft; the example gives (400, -400) /
        // 565.7, so sin 0.707 and cos -0.707.
        float temp = (float) Math.hypot(pageTopRight.x - moveY.x, bottomLeft.y - pageTopRight.y);
        float topLineSin = (pageTopRight.x - moveY.x) / temp;
        float topLineCos = (bottomLeft.y - pageTopRight.y) / temp;
        shadowPath.reset();
        shadowPath.moveTo(secondArcVertex.x, secondArcVertex.y);
        shadowPath.lineTo(firstArcVertex.x, firstArcVertex.y);
        shadowPath.lineTo(firstArcEnd.x, firstArcEnd.y);
        shadowPath.lineTo(movePoint.x, movePoint.y);
        shadowPath.lineTo(secondArcEnd.x, secondArcEnd.y);
        shadowPath.close();

        GradientDrawable drawable;
        int l, r, b;
        if (isTopRightCorner) {
            l = (int) (arcStart.x - 1);
            r = (int) (dom + arcStart.x + 1);
            drawable = shadowBlack0_1;
        } else {
            l = (int) (arcStart.x - dom - 1);
            r = (int) (arcStart.x + 1);
            drawable = shadowBlack100_0;
        }
        canvas.save();
        canvas.clipPath(pagePath);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        shadowPaint.setColorFilter(shadowFilter);

        // Reflection across the fold line 沿折线的镜像变换
        float dis = 2.0f * topLineCos * topLineCos;
        // Reflection across a line with unit direction (sin, cos). In the example the entries are
        // 0, -1, -1, 0, mapping an offset (x, y) from moveY to (-y, -x). The corner, at offset
        // (400, 0), lands on the touch point (600, 1100), because pre- and post-translation put
        // the mirror line through moveY.
        matrixValues[0] = 1.0f - dis;
        matrixValues[1] = 2.0f * topLineSin * topLineCos;
        matrixValues[3] = matrixValues[1];
        matrixValues[4] = 1.0f - 2.0f * topLineSin * topLineSin;

        shadowMatrix.reset();
        shadowMatrix.setValues(matrixValues);
        shadowMatrix.preTranslate(-moveY.x, -moveY.y);
        shadowMatrix.postTranslate(moveY.x, moveY.y);
        canvas.drawBitmap(bitmap, shadowMatrix, shadowPaint);
        float cv = (float) Math.toDegrees(Math.atan2(moveY.x - pageTopRight.x ,bottomLeft.y - pageTopRight.y));
        canvas.rotate(cv, arcStart.x, arcStart.y);

        b = (int) (so + arcStart.y);

        drawable.setBounds(l, (int) arcStart.y, r, b);
        drawable.draw(canvas);
        canvas.restore();
    }


    /**
     * Interpolates x and y linearly and separately, returning a new PointF each frame. Halfway
     * from (0, 1000) to (2000, 999) it gives (1000, 999.5).
     */
    class PointFEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            PointF startPoint = (PointF) startValue;
            PointF endPoint = (PointF) endValue;
            float startX = startPoint.x;
            float startY = startPoint.y;
            float endX = endPoint.x;
            float endY = endPoint.y;
            float newX = startX + (endX - startX) * fraction;
            float newY = startY + (endY - startY) * fraction;
            return new PointF(newX, newY);
        }
    }
}
