package com.zaldeto.baselib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;

/**
 * Text measuring for drawing on a Canvas, and a few text helpers.
 */
public class TextMeasure {

    public static float measureTextWidth(String text, Paint paint) {
        return text == null ? 0 : paint.measureText(text);
    }

    public static float getTextWidth(String text, Paint paint) {
        return measureTextWidth(text, paint);
    }

    public static float measureText(String text, Paint paint) {
        return measureTextWidth(text, paint);
    }

    public static float measureWidth(String text, Paint paint) {
        return measureTextWidth(text, paint);
    }

    /**
     * The baseline y that centres the paint's text vertically in a box of the given height.
     */
    public static float measureFontOffset(int height, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (height - (fm.descent - fm.ascent)) / 2f - fm.ascent;
    }

    public static float getBaselineOffset(int height, Paint paint) {
        return measureFontOffset(height, paint);
    }

    public static float getBaseline(int height, Paint paint) {
        return measureFontOffset(height, paint);
    }

    /**
     * The height of a line of text drawn at the given size with the paint's typeface.
     */
    public static int measureFontHeight(int size, Paint paint) {
        Paint sized = new Paint(paint);
        sized.setTextSize(size);
        Paint.FontMetrics fm = sized.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static boolean endsWithNewLine(String text) {
        return text != null && (text.endsWith("\n") || text.endsWith("\r"));
    }

    /**
     * The text without spaces, tabs and full-width spaces.
     */
    public static String removeBlank(String text) {
        return text == null ? null : text.replaceAll("[ \\t\\u3000\\u00a0]", "");
    }

    /**
     * The line without its trailing line break ("\r", "\n" or "\r\n"); every other character
     * stays, so positions found in the result hold in the line too.
     */
    public static String normalize(String line) {
        if (line == null) {
            return null;
        }
        int end = line.length();
        if (end > 0 && line.charAt(end - 1) == '\n') {
            end--;
        }
        if (end > 0 && line.charAt(end - 1) == '\r') {
            end--;
        }
        return line.substring(0, end);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }
}
