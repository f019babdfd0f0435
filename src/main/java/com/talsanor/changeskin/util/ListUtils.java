/*
 * Helpers over lists that treat a null list as empty: size and emptiness checks, equality,
 * joining, adding without repeats, removing duplicates, wrap-around neighbor lookup and reversing.
 * Element comparison goes through ObjectUtils.equal, except in removeDuplicates, which calls
 * equals directly.
 */
package com.talsanor.changeskin.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static final String SEPARATOR = ",";

    private ListUtils() {
        throw new AssertionError();
    }

    public static <V> int size(List<V> list) {
        return list == null ? 0 : list.size();
    }

    public static <V> boolean isEmpty(List<V> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Two null lists are equal. Otherwise both must have the same size and pairwise-equal elements
     * in order, so [a, b] and [b, a] differ.
     */
    public static <V> boolean equalLists(ArrayList<V> list1, ArrayList<V> list2) {
        boolean result = false;
        if (list1 == null) {
            result = list2 == null;
        } else if (list2 != null) {
            if (list1.size() == list2.size()) {
                for (int i = 0; i < list1.size(); i++) {
                    if (!ObjectUtils.equal(list1.get(i), list2.get(i))) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public static String joinWithComma(List<String> ary) {
        return join(ary, SEPARATOR);
    }

    public static String join(List<String> ary, char separator) {
        return join(ary, new String(new char[]{separator}));
    }

    public static String join(List<String> ary, String separator) {
        return ary == null ? "" : TextUtils.join(separator, ary);
    }

    public static <V> boolean addIfAbsent(List<V> list, V ele) {
        return list != null && !list.contains(ele) && list.add(ele);
    }


    /**
     * Returns how many elements were added. contains checks the growing list, so repeats inside
     * toAdd go in once: list [a] with toAdd [a, b, b] gains only b and returns 1.
     */
    public static <V> int addAllAbsent(List<V> list, List<V> toAdd) {
        int len = 0;
        if (list != null && !isEmpty(toAdd)) {
            len = list.size();
            for (V e : toAdd) {
                if (!list.contains(e)) list.add(e);
            }
            len = list.size() - len;
        }
        return len;
    }

    /**
     * Keeps the first occurrence of each value and returns how many were removed. After a removal,
     * j steps back so the element shifted into slot j is checked too. For [a, b, a, a], i = 0
     * removes both later a's, leaving [a, b] and returning 2.
     */
    public static <V> int removeDuplicates(List<V> ary) {
        int len = 0;
        if (!isEmpty(ary)) {
            len = ary.size();
            int oLen = ary.size();
            for (int i = 0; i < oLen; i++) {
                for (int j = i + 1; j < oLen; j++) {
                    if (ary.get(i).equals(ary.get(j))) {
                        ary.remove(j);
                        oLen = ary.size();
                        j--;
                    }
                }
            }
            len = len - ary.size();
        }
        return len;
    }

    public static <V> boolean addNonNull(List<V> ary, V ele) {
        return ary != null && ele != null && ary.add(ele);
    }

    /**
     * Wraps around, and returns null when the list is null or empty or lacks target. In [1, 2, 3]
     * the element before 1 is 3.
     */
    @SuppressWarnings("unchecked")
    public static <V> V getPrevious(List<V> list, V target) {
        return list == null ? null : (V) ArrayUtils.findPrevious(list.toArray(), target, true);
    }

    @SuppressWarnings("unchecked")
    public static <V> V getNext(List<V> list, V target) {
        return list == null ? null : (V) ArrayUtils.findNext(list.toArray(), target, true);
    }

    /**
     * A null or empty input comes back as the same instance. Any other input is copied into a new
     * list, and the input is left unchanged.
     */
    public static <V> List<V> reverse(List<V> list) {
        if (isEmpty(list)) return list;
        List<V> sorted = new ArrayList<V>(list.size());
        for (int i = list.size() - 1; i >= 0; i--) sorted.add(list.get(i));
        return sorted;
    }
}
