/*
 * Holds a snapshot of an image transform: four rectangles, a focus point, scale, rotation and
 * scale type, copied in once at construction and read by classes in the same package through
 * package-private fields.
 */
package com.zaldeto.reader.common.ui.commonview.photoview;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageTransformState {
    // 当前操作的view的矩形区域
    RectF viewRect = new RectF();
    // 初始rect
    RectF initialRect = new RectF();
    // 在一次transform动画开始时的矩形区域
    RectF currentRect = new RectF();
    // transform动画结束时的矩形区域
    RectF targetRect = new RectF();
    // targetRect的焦点
    PointF focusPoint = new PointF();

    float scale;

    float rotation;
    ImageView.ScaleType scaleType;
    /**
     * set copies the coordinates, so later changes to the caller's RectF and PointF objects do not
     * alter this snapshot.
     */
    public ImageTransformState(RectF viewRect, RectF initialRect, RectF currentRect, RectF targetRect, PointF focusPoint, float scale, float rotation, ImageView.ScaleType scaleType) {
        this.viewRect.set(viewRect);
        this.initialRect.set(initialRect);
        this.currentRect.set(currentRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
        this.targetRect.set(targetRect);
        this.focusPoint.set(focusPoint);
    }
}
