/*
 * An InputFilter that measures text by counting each char below 128 as 1 and any other char as 2.
 * It lets through only as much of the inserted text as fits the cap. When text is cut, it shows
 * the toast and reports the resulting length to the listener.
 */
package com.zaldeto.baselib.widget.filter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.zaldeto.baselib.utils.ToastUtils;

/**
 * Caps an input's length, counting a Chinese (non-ASCII) character as 2 and any other as 1.
 * Input past the cap is cut and the toast message shown; the listener gets the resulting length.
 */
public class LengthLimitFilter implements InputFilter {
    private final Context context;
    private final int maxLength;
    private final String toastMessage;
    private LengthChangeListener lengthChangeListener;

    public LengthLimitFilter(Context context, int maxLength, String toastMessage) {
        this.context = context;
        this.maxLength = maxLength;
        this.toastMessage = toastMessage;
    }

    /**
     * The count is per UTF-16 char, so a surrogate pair counts 4. A null string gives 0.
     */
    public static int countLength(String text) {
        int length = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                length += text.charAt(i) < 128 ? 1 : 2;
            }
        }
        return length;
    }

    public static int calculateLength(String text) {
        return countLength(text);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setLengthChangeListener(LengthChangeListener listener) {
        this.lengthChangeListener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // kept is the existing text with the range being replaced taken out.
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        // room is negative when the kept text is already over the cap, and then nothing is
        // inserted.
        int room = maxLength - countLength(kept);
        CharSequence result = null;
        int added = 0;
        int i = start;
        // The loop takes the longest prefix that fits. For example, with a cap of 10 and kept
        // "abcdef", room is 4, so from "中文字" two chars are taken and the loop stops at the third.
        for (; i < end; i++) {
            int w = source.charAt(i) < 128 ? 1 : 2;
            if (added + w > room) {
                break;
            }
            added += w;
        }
        // A null result tells the framework to accept the source unchanged, and deletions, with an
        // empty source, always take this path.
        if (i < end) {
            result = source.subSequence(start, i);
            if (toastMessage != null) {
                ToastUtils.showToast(context, toastMessage);
            }
        }
        if (lengthChangeListener != null) {
            // The listener gets the length after the edit, counting only what was accepted.
            lengthChangeListener.onLengthChanged(countLength(kept) + added);
        }
        return result;
    }

    public interface LengthChangeListener {
        void onLengthChanged(int length);
    }
}
