/*
 * Null-tolerant helpers: equality, string conversion, boxing and unboxing of long and int arrays,
 * and a comparison that puts null first.
 */
package com.talsanor.changeskin.util;

public class ObjectUtils {

    private ObjectUtils() {
        throw new AssertionError();
    }

    public static boolean equal(Object a, Object b) {
        // The identity test also covers two nulls, so equal(null, null) is true.
        return (a == b) || (a == null ? b == null : a.equals(b));
    }

    public static String asString(Object o) {
        return o == null ? "" : (o instanceof String ? (String) o : o.toString());
    }

    public static Long[] boxLongArray(long[] src) {
        final Long[] result = new Long[src.length];
        for (int i = 0; i < src.length; i++) {
            result[i] = src[i];
        }
        return result;
    }

    /**
     * Every element must be non-null, since unboxing a null throws NullPointerException. The same
     * holds for unboxIntArray.
     */
    public static long[] unboxLongArray(Long[] src) {
        final long[] result = new long[src.length];
        for (int i = 0; i < src.length; i++) {
            result[i] = src[i];
        }
        return result;
    }

    public static Integer[] boxIntArray(int[] src) {
        Integer[] result = new Integer[src.length];
        for (int i = 0; i < src.length; i++) {
            result[i] = src[i];
        }
        return result;
    }

    public static int[] unboxIntArray(Integer[] src) {
        int[] result = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            result[i] = src[i];
        }
        return result;
    }

    /**
     * compare(null, 5) is -1 and compare(null, null) is 0. A non-null o1 must implement
     * Comparable, or the cast throws ClassCastException.
     */
    public static <V> int compare(V o1, V o2) {
        return o1 == null ? (o2 == null ? 0 : -1) : (o2 == null ? 1 : ((Comparable) o1).compareTo(o2));
    }
}
