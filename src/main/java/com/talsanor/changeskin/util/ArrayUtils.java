package com.talsanor.changeskin.util;

/**
 * Static helpers for finding an element's neighbour in an array. The class cannot be instantiated.
 */
public class ArrayUtils {

    private ArrayUtils() {
        throw new AssertionError();
    }

    /**
     * @param array The array want to checkout.
     * @return if the {@code array} is Null or length is 0, return true.
     */
    public static <V> boolean isEmpty(final V[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Returns the element just before the first element equal to target, compared null-safely. A
     * null or empty array, or a target that is not present, gives def even when loop is true. At
     * index 0, loop wraps to the last element; otherwise def is returned. Example: {a, b, c} with
     * target a gives c when looping and def when not.
     */
    public static <V> V findPrevious(final V[] array, final V target, final V def, final boolean loop) {
        if (!isEmpty(array)) {
            int index = -1;
            for (int i = 0; i < array.length; i++) {
                if (ObjectUtils.equal(target, array[i])) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                if (index == 0) {
                    if (loop) {
                        return array[array.length - 1];
                    } else {
                        return def;
                    }
                } else {
                    return array[index - 1];
                }
            }
        }
        return def;
    }



    /**
     * Mirror of findPrevious: returns the element after the first match. At the last index, loop
     * wraps to index 0; otherwise def is returned. Example: {a, b, c} with target c gives a when
     * looping.
     */
    public static <V> V findNext(final V[] array, final V target, final V def, final boolean loop) {
        if (!isEmpty(array)) {
            int index = -1;
            for (int i = 0; i < array.length; i++) {
                if (ObjectUtils.equal(target, array[i])) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                if (index == array.length - 1) {
                    if (loop) {
                        return array[0];
                    } else {
                        return def;
                    }
                } else {
                    return array[index + 1];
                }
            }
        }
        return def;
    }


    /**
     * Uses null as the default, so null means no neighbour or target absent.
     */
    public static <V> V findPrevious(final V[] array, final V target, boolean loop) {
        return findPrevious(array, target, null, loop);
    }


    public static <V> V findNext(final V[] array, final V target, boolean loop) {
        return findNext(array, target, null, loop);
    }


    /**
     * The neighbour is taken by position and the order is never checked. An empty array throws,
     * and a null array fails on the length access. The whole array is boxed on every call.
     * Example: {10, 20, 30} with seed 10 and loop gives 30.
     */
    public static long findPrevious(long[] sortedAry, long seed, long def, boolean loop) {
        if (sortedAry.length == 0) throw new IllegalArgumentException("The length of source array must be greater than 0.");
        return findPrevious(ObjectUtils.boxLongArray(sortedAry), seed, def, loop);
    }

    /**
     * @param sortedAry The source array which contain the {@code seed}.
     * @param seed      The seed
     * @param loop      If {@code true}, should loop when the {@code seed} reach max index. After
     *                  here comes next.
     * @return Next of the seed.
     */
    public static long findNext(long[] sortedAry, long seed, long def, boolean loop) {
        if (sortedAry.length == 0) throw new IllegalArgumentException("The length of source array must be greater than 0.");
        return findNext(ObjectUtils.boxLongArray(sortedAry), seed, def, loop);
    }

    /**
     * Same rules as the long version. Example: {1, 2, 3} with seed 2 gives 1.
     */
    public static int findPrevious(int[] sortedAry, int seed, int def, boolean loop) {
        if (sortedAry.length == 0) throw new IllegalArgumentException("The length of source array must be greater than 0.");
        return findPrevious(ObjectUtils.boxIntArray(sortedAry), seed, def, loop);
    }

    /**
     * @param sortedAry The source array which contain the {@code seed}.
     * @param seed      The seed
     * @param loop      If {@code true}, should loop when the {@code seed} reach max index. After
     *                  here comes next.
     * @return Next of the seed.
     */
    public static int findNext(int[] sortedAry, int seed, int def, boolean loop) {
        if (sortedAry.length == 0) throw new IllegalArgumentException("The length of source array must be greater than 0.");
        return findNext(ObjectUtils.boxIntArray(sortedAry), seed, def, loop);
    }
}
