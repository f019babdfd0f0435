package com.zaldeto.baselib.widget.materialprogressdrawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 基础操作接口
 */
interface Tintable {

    /**
     * 设置着色器
     *
     * @param tint 颜色
     */
    void setTint(@ColorInt int tint);

    /**
     * 设置着色器列表
     *
     * @param tint 着色列表
     */
    void setTintList(@Nullable ColorStateList tint);

    /**
     * 设置着色器模式
     *
     * @param tintMode 着色器模式
     */
    void setTintMode(@NonNull PorterDuff.Mode tintMode);

}
