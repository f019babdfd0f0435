/*
 * Thin wrappers over the API 21 ObjectAnimator factories for color and two-property path
 * animations, each passing its arguments straight through. TargetApi only quiets lint, so callers
 * such as ObjectAnimatorCompat must check the SDK level before reaching these methods.
 */
package com.zaldeto.baselib.widget.materialprogressdrawable.compat;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Path;
import android.util.Property;

/**
 * Api 21 以上动画兼容
 */
@TargetApi(21)
class LollipopAnimators {

    private LollipopAnimators() {
    }

    public static ObjectAnimator createArgbAnimator(Object target, String propertyName, int... values) {
        // ofArgb blends each color channel separately instead of treating the packed int as one
        // number.
        return ObjectAnimator.ofArgb(target, propertyName, values);
    }

    public static <T> ObjectAnimator createArgbAnimator(T target, Property<T, Integer> property, int... values) {
        return ObjectAnimator.ofArgb(target, property, values);
    }

    public static ObjectAnimator createFloatPathAnimator(Object target, String xPropertyName,
                                                         String yPropertyName, Path path) {
        // Each point on the path drives both properties at once: its x goes to the first property
        // and its y to the second.
        return ObjectAnimator.ofFloat(target, xPropertyName, yPropertyName, path);
    }

    public static <T> ObjectAnimator createFloatPathAnimator(T target, Property<T, Float> xProperty,
                                                             Property<T, Float> yProperty, Path path) {
        return ObjectAnimator.ofFloat(target, xProperty, yProperty, path);
    }

    public static ObjectAnimator createIntPathAnimator(Object target, String xPropertyName,
                                                       String yPropertyName, Path path) {
        // Same path walk, applied to int properties.
        return ObjectAnimator.ofInt(target, xPropertyName, yPropertyName, path);
    }

    public static <T> ObjectAnimator createIntPathAnimator(T target, Property<T, Integer> xProperty,
                                                           Property<T, Integer> yProperty, Path path) {
        return ObjectAnimator.ofInt(target, xProperty, yProperty, path);
    }

}
