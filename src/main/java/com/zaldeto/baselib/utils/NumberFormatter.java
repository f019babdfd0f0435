package com.zaldeto.baselib.utils;

/**
 * Counts shown to readers, and the escaping of XML attribute values.
 */
public class NumberFormatter {

    /** 9999 stays as is; from 10000 on the count is shown in 万 with one decimal, e.g. 12345 -> 1.2万. */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(java.util.Locale.US, "%.1f万", count / 10000f);
    }

    public static String format(int count) {
        return formatCount(count);
    }

    public static String formatReward(int count) {
        return formatCount(count);
    }

    public static String encodeXmlValue(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String decodeXmlValue(String value) {
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
