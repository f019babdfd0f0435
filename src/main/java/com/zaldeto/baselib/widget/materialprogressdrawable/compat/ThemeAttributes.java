/*
 * Reads a single attribute from a Context's theme as a color or a float, returning 0 when the
 * theme does not define it.
 */
package com.zaldeto.baselib.widget.materialprogressdrawable.compat;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * 主题资源获取工具类
 */
public class ThemeAttributes {

    private ThemeAttributes() {
    }

    /**
     * 获取颜色资源
     * @param resId 资源id
     * @param context 上下文
     * @return 颜色值
     */
    public static int getThemeColor(int resId, Context context) {
        int retval;
        final TypedArray array = context.obtainStyledAttributes(new int[]{resId});
        try {
            retval = array.getColor(0, 0);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even when the read throws,
            // as for an attribute of an unsupported type.
            array.recycle();
        }
        return retval;
    }

    /**
     * 获取浮点数资源
     * @param resId 资源id
     * @param context 上下文
     * @return 浮点型值
     */
    public static float getThemeFloat(int resId, Context context) {
        float retval;
        final TypedArray array = context.obtainStyledAttributes(new int[]{resId});
        try {
            retval = array.getFloat(0, 0);
        } finally {
            array.recycle();
        }
        return retval;
    }


}
