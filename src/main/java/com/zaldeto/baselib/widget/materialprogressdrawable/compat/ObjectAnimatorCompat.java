package com.zaldeto.baselib.widget.materialprogressdrawable.compat;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.os.Build;
import android.util.Property;

/**
 * ObjectAnimator 兼容工具类
 */
public class ObjectAnimatorCompat {

    private ObjectAnimatorCompat() {
    }

    /**
     * 颜色动画
     * @param target 目标
     * @param propertyName 属性名
     * @param values 颜色值
     * @return 属性动画
     */
    public static ObjectAnimator createArgbAnimator(Object target, String propertyName, int... values) {
        // ofArgb and the Path overloads of ofFloat/ofInt exist only from API 21. Keeping those
        // calls inside LollipopAnimators means they run only when this check passes; older devices
        // get equivalents built from ofInt and sampled keyframes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return LollipopAnimators.createArgbAnimator(target, propertyName, values);
        } else {
            return PreLollipopAnimators.createArgbAnimator(target, propertyName, values);
        }
    }

    /**
     * 颜色动画
     * @param target 目标
     * @param property 属性
     * @param values 颜色值
     * @return 属性动画
     */
    public static <T> ObjectAnimator createArgbAnimator(T target, Property<T, Integer> property, int... values) {
        // Same dispatch as above, with a typed Property instead of a property name looked up by
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return LollipopAnimators.createArgbAnimator(target, property, values);
        } else {
            return PreLollipopAnimators.createArgbAnimator(target, property, values);
        }
    }

    /**
     * 浮点型路径动画
     * @param target 目标
     * @param xPropertyName x属性名
     * @param yPropertyName y属性名
     * @param path 路径
     * @return 属性动画
     */
    public static ObjectAnimator createFloatPathAnimator(Object target, String xPropertyName,
                                                         String yPropertyName, Path path) {
        // Animates two properties together: x follows the path's x coordinate and y its y
        // coordinate. Below API 21 the path is sampled into 201 points, so detail between samples
        // is lost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return LollipopAnimators.createFloatPathAnimator(target, xPropertyName, yPropertyName, path);
        } else {
            return PreLollipopAnimators.createFloatPathAnimator(target, xPropertyName, yPropertyName, path);
        }
    }

    /**
     * 浮点型路径动画
     * @param target 目标
     * @param xProperty x属性
     * @param yProperty y属性
     * @param path 路径
     * @return 属性动画
     */
    public static <T> ObjectAnimator createFloatPathAnimator(T target, Property<T, Float> xProperty,
                                                             Property<T, Float> yProperty, Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return LollipopAnimators.createFloatPathAnimator(target, xProperty, yProperty, path);
        } else {
            return PreLollipopAnimators.createFloatPathAnimator(target, xProperty, yProperty, path);
        }
    }

    /**
     * 整型路径动画
     * @param target 目标
     * @param xPropertyName x属性名
     * @param yPropertyName y属性名
     * @param path 路径
     * @return 属性动画
     */
    public static ObjectAnimator createIntPathAnimator(Object target, String xPropertyName,
                                                       String yPropertyName, Path path) {
        // Below API 21 each sampled coordinate is rounded to the nearest whole number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return LollipopAnimators.createIntPathAnimator(target, xPropertyName, yPropertyName, path);
        } else {
            return PreLollipopAnimators.createIntPathAnimator(target, xPropertyName, yPropertyName, path);
        }
    }

    /**
     * 整型路径动画
     * @param target 目标
     * @param xProperty x属性
     * @param yProperty y属性
     * @param path 路径
     * @return 属性动画
     */
    public static <T> ObjectAnimator createIntPathAnimator(T target, Property<T, Integer> xProperty,
                                                           Property<T, Integer> yProperty, Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return LollipopAnimators.createIntPathAnimator(target, xProperty, yProperty, path);
        } else {
            return PreLollipopAnimators.createIntPathAnimator(target, xProperty, yProperty, path);
        }
    }


}
