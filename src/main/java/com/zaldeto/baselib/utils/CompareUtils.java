package com.zaldeto.baselib.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * 比较多种类型数据是否相等的工具类。
 *
 */
public class CompareUtils {

    /**
     * 比较两个MAP是否相等
     *
     * @param map1
     * @param map2
     * @return
     */
    public static boolean mapsEqual(Map<String, String> map1, Map<String, String> map2) {
        if (map1 == map2) {
            return true;
        }
        if (map1 == null || map2 == null) {
            return false;
        }

        if (map1.size() != map2.size()) {
            return false;
        }

        Iterator<Map.Entry<String, String>> i = map1.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> e = i.next();
            String key = e.getKey();
            String value = e.getValue();
            if (!map2.containsKey(key)) {
                return false;
            }

            if (!CompareUtils.stringsEqual(value, map2.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较两个字符串是否相等。
     *
     * @param str1
     * @param str2
     * @return
     */
    public static boolean stringsEqual(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        }
        if (str1 != null && str2 != null) {
            return str1.equals(str2);
        } else {
            return false;
        }
    }

    /**
     * 比较两个二进制数组是否相等。
     *
     * @param bytes1
     * @param bytes2
     * @return
     */
    public static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
        if (bytes1 == null && bytes2 == null) {
            return true;
        }
        if (bytes1 != null && bytes2 != null) {
            if (bytes1.length != bytes2.length) {
                return false;
            } else {
                for (int i = 0; i < bytes1.length; i++) {
                    if (bytes1[i] != bytes2[i]) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Return a random Integer between min and max.
     *
     * @param min low bound of expected range
     * @param max high bound of expected range
     * @return a integer from the range [min, max]
     */
    public static int randomInt(int min, final int max) {
        return new Random().nextInt(max - min + 1) + min;
    }
}
