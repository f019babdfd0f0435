/*
 * Copies a SparseArray's values into a new ArrayList in ascending key order; a null array gives an
 * empty list, not null.
 */
package com.zaldeto.baselib.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SparseArrayUtils {

    /** The values in key order. */
    public static <T> List<T> toList(SparseArray<T> array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.valueAt(i));
            }
        }
        return list;
    }
}
