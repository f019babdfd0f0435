/*
 * Wraps a string together with a sort key made by converting it to toneless uppercase Hanyu Pinyin
 * once, in the constructor, so sorting a list of these orders the texts by pronunciation rather
 * than by character code.
 */
package com.zaldeto.reader.me.bean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinComparable implements Comparable {
    public String text;
    public String pinyin;
    public boolean flag;

    public PinyinComparable(String text) {
        //初始化文本和拼音
        this.text = text;
        pinyin = toPinyin(text);
    }



    @Override
    public int compareTo(Object another) {
        // Casts the argument, so comparing with any other type throws ClassCastException.
        return comparePinyin((PinyinComparable) another);
    }


    public int comparePinyin(PinyinComparable item) {
        return this.pinyin.compareTo(item.pinyin);
    }

    /**
     * 利用开源的pinyin4j.jar实现中文转换拼音
     */
    public static String toPinyin(String str) {
        // Whitespace is dropped. Characters above 128 take their first listed reading, so
        // polyphonic characters get only one, or stay as they are when the library has none. Other
        // characters are copied unchanged. For example "中 国" becomes "ZHONGGUO", while Latin
        // letters keep their original case.
        char[] chines = str.toCharArray();
        //定义转换格式
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder pinyin = new StringBuilder();
        for (int i = 0; i < chines.length; ++i) {
            if (Character.isWhitespace(chines[i])) {
                continue;
            } else if (chines[i] > 128 || chines[i] < -127) {
                try {
                    String[] py = PinyinHelper.toHanyuPinyinStringArray(chines[i], format);
                    pinyin.append(py != null && py.length > 0 ? py[0] : String.valueOf(chines[i]));
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            } else {
                pinyin.append(chines[i]);
            }
        }
        return pinyin.toString();
    }
}
