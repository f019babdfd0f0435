/*
 * Decides parameter compatibility by boxing both types and testing assignability, so int and
 * Integer match each other.
 */
package com.zaldeto.baselib.utils;

/**
 * Whether an argument of one class can be passed to a parameter of another, boxing included.
 */
public class ClassMatcher {

    public static boolean matches(Class<?> parameterType, Class<?> argumentType) {
        if (argumentType == null) {
            // A null argument fits any reference parameter but no primitive one.
            return !parameterType.isPrimitive();
        }
        return box(parameterType).isAssignableFrom(box(argumentType));
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        // Only void is left among primitives here, so it boxes to Void.
        return Void.class;
    }
}
