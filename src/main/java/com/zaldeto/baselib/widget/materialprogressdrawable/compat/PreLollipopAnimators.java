/*
 * Builds the same animators as the API 21 factories from older APIs. Color animators are plain int
 * animators given an ArgbEvaluator; path animators walk the path with PathMeasure, take
 * SAMPLE_COUNT evenly spaced points, and feed the x and y arrays to two PropertyValuesHolders on
 * one ObjectAnimator. Keyframes from a values array are spread evenly over time, so the target
 * moves along the path at a steady speed by distance covered.
 */
package com.zaldeto.baselib.widget.materialprogressdrawable.compat;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.Size;
import android.util.Property;

/**
 * Api 21 以下动画兼容
 */
class PreLollipopAnimators {
    /**
     * 201 samples split the path into 200 equal-length steps and include both ends.
     */
    private static final int SAMPLE_COUNT = 201;

    private PreLollipopAnimators() {
    }

    public static ObjectAnimator createArgbAnimator(Object target, String propertyName, int... values) {
        final ObjectAnimator animator = ObjectAnimator.ofInt(target, propertyName, values);
        // Without this the packed ARGB int would be interpolated as one number, bleeding between
        // channels; the evaluator blends each channel on its own.
        animator.setEvaluator(new ArgbEvaluator());
        return animator;
    }

    public static <T> ObjectAnimator createArgbAnimator(T target, Property<T, Integer> property, int... values) {
        final ObjectAnimator animator = ObjectAnimator.ofInt(target, property, values);
        animator.setEvaluator(new ArgbEvaluator());
        return animator;
    }

    public static ObjectAnimator createFloatPathAnimator(Object target, String xPropertyName,
                                                         String yPropertyName, Path path) {
        float[] xValues = new float[SAMPLE_COUNT];
        float[] yValues = new float[SAMPLE_COUNT];
        // Fills both arrays in place, so each needs room for SAMPLE_COUNT entries.
        extractPathFloats(path, xValues, yValues);

        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(xPropertyName, xValues),
                PropertyValuesHolder.ofFloat(yPropertyName, yValues));
    }

    public static <T> ObjectAnimator createFloatPathAnimator(T target, Property<T, Float> xProperty,
                                                             Property<T, Float> yProperty, Path path) {
        final float[] xValues = new float[SAMPLE_COUNT];
        final float[] yValues = new float[SAMPLE_COUNT];
        extractPathFloats(path, xValues, yValues);

        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(xProperty, xValues),
                PropertyValuesHolder.ofFloat(yProperty, yValues));
    }

    public static ObjectAnimator createIntPathAnimator(Object target, String xPropertyName,
                                                       String yPropertyName, Path path) {
        final int[] xValues = new int[SAMPLE_COUNT];
        final int[] yValues = new int[SAMPLE_COUNT];
        extractPathInts(path, xValues, yValues);

        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofInt(xPropertyName, xValues),
                PropertyValuesHolder.ofInt(yPropertyName, yValues));
    }

    public static <T> ObjectAnimator createIntPathAnimator(T target, Property<T, Integer> xProperty,
                                                           Property<T, Integer> yProperty, Path path) {
        final int[] xValues = new int[SAMPLE_COUNT];
        final int[] yValues = new int[SAMPLE_COUNT];
        extractPathInts(path, xValues, yValues);

        return ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofInt(xProperty, xValues),
                PropertyValuesHolder.ofInt(yProperty, yValues));
    }

    private static void extractPathFloats(Path path, @Size(SAMPLE_COUNT) float[] xValues,
                                          @Size(SAMPLE_COUNT) float[] yValues) {
        // forceClosed false measures the path as drawn; getLength covers only the first contour,
        // so later contours of a multi-contour path are not sampled.
        final PathMeasure measure = new PathMeasure(path, false);
        final float pathLength = measure.getLength();
        final float[] position = new float[2];
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            // pathLength is a float, so the product is float before dividing: for a length of 50,
            // i = 0, 100 and 200 give distances 0, 25 and 50.
            float distance = i * pathLength / (SAMPLE_COUNT - 1);
            // For an empty path getPosTan returns false and leaves position untouched, so every
            // sample stays (0, 0); the tangent is not needed, so null is passed.
            measure.getPosTan(distance, position, null);

            xValues[i] = position[0];
            yValues[i] = position[1];
        }
    }

    private static void extractPathInts(Path path, @Size(SAMPLE_COUNT) int[] xValues,
                                        @Size(SAMPLE_COUNT) int[] yValues) {
        final PathMeasure measure = new PathMeasure(path, false);
        final float pathLength = measure.getLength();
        final float[] position = new float[2];
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            float distance = i * pathLength / (SAMPLE_COUNT - 1);
            measure.getPosTan(distance, position, null);

            // Rounds to the nearest pixel with halves going up: 2.5 becomes 3 and -2.5 becomes -2.
            xValues[i] = Math.round(position[0]);
            yValues[i] = Math.round(position[1]);
        }
    }

}
