/*
 * Rewrites each <em> pair as a red font tag and parses the HTML into a Spanned; null or empty text
 * yields null.
 */
package com.zaldeto.reader.bookstore.mvp.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

public class HighlightHtmlUtil {
    public static Spanned highlightHtml(String text) {
        return TextUtils.isEmpty(text)?null: Html.fromHtml(text.replace("<em>", "<font color=\"#EA2000\">").replace("</em>", "</font>"));
    }
}
