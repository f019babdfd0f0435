/*
 * Reduces a book's tags to what fits on one display line: the non-empty names among the first
 * three entries, or only the longest of them when their combined length exceeds ten characters.
 * splitTags feeds a comma-separated string through the same rule. Null or empty input returns
 * null.
 */
package com.zaldeto.reader.common.helper;

import android.text.TextUtils;

import com.zaldeto.reader.bookstore.mapping.BookTagBean;

import java.util.ArrayList;
import java.util.List;

public class BookTagUtils {

    private static final int MAX_TAG_COUNT = 3;
    private static final int MAX_TOTAL_LENGTH = 10;

    public static List<String> limitTags(List<BookTagBean> tags) {

        List<String> target = null;
        if (tags == null || tags.size() == 0) {
            return target;
        }

        target = new ArrayList<>();

        // The cap counts positions, not kept names, so null or empty entries among the first three
        // still use up a slot.
        for (int i = 0; i < tags.size(); ++i) {
            if (i == MAX_TAG_COUNT) {
                break;
            }

            BookTagBean bean = tags.get(i);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.tagName)) {
                    target.add(bean.tagName);
                }
            }
        }

        // 超过十个就显示一个最长的tag
        int maxIndex = 0;
        int totalLength = 0;
        for (int i = 0; i < target.size(); ++i) {
            String str = target.get(i);
            totalLength += str.length();
            // The strict comparison keeps the first of equally long tags.
            maxIndex = str.length() > target.get(maxIndex).length() ? i : maxIndex;
        }

        // Example: fantasy, romance and war total 17 characters, so only fantasy is kept, since
        // romance is no longer.
        if (totalLength > MAX_TOTAL_LENGTH) {
            String tagName = target.get(maxIndex);
            target.clear();
            target.add(tagName);
        }

        return target;

    }

    public static List<String> splitTags(String tags) {
        List<String> target = null;
        if (TextUtils.isEmpty(tags)) {
            return target;
        }

        List<BookTagBean> temp = new ArrayList<>();
        String[] tagArray = tags.split(",");
        for (int i = 0; i < tagArray.length; ++i) {
            String tempTag = tagArray[i];
            // Empty pieces, such as those from doubled commas, are dropped before the three-tag
            // cap applies.
            if (!TextUtils.isEmpty(tempTag)) {
                BookTagBean bean = new BookTagBean();
                bean.tagName = tempTag;
                temp.add(bean);
            }
        }

        target = limitTags(temp);
        return target;
    }

}
