package com.zaldeto.baselib.widget.readview;

/**
 * Text rules of the pagers.
 */
public class ReadTextUtils {

    /**
     * Keeps only the characters that must not start a line: punctuation, blanks and line breaks.
     * A text that this leaves unchanged is such a tail and stays on the line before it.
     */
    public static String filter(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isTail(c)) {
                kept.append(c);
            }
        }
        return kept.toString();
    }

    private static boolean isTail(char c) {
        if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
            return true;
        }
        switch (Character.getType(c)) {
            case Character.END_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }
}
