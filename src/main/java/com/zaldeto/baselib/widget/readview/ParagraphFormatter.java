package com.zaldeto.baselib.widget.readview;

/**
 * Lays out one line of a text file as a paragraph: blanks around the text are dropped and the
 * text gets a two-character full-width indent; the line break is kept. A blank line becomes
 * empty.
 */
public class ParagraphFormatter {
    public static final String INDENT = "\u3000\u3000";

    public static String format(String line) {
        if (line == null) {
            return "";
        }
        int end = line.length();
        while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r')) {
            end--;
        }
        String breakChars = line.substring(end);
        String text = line.substring(0, end);
        int s = 0;
        int e = text.length();
        while (s < e && isBlank(text.charAt(s))) {
            s++;
        }
        while (e > s && isBlank(text.charAt(e - 1))) {
            e--;
        }
        if (s == e) {
            return "";
        }
        return INDENT + text.substring(s, e) + breakChars;
    }

    private static boolean isBlank(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
