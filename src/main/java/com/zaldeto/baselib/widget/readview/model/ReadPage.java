package com.zaldeto.baselib.widget.readview.model;

import java.util.ArrayList;

/**
 * A laid-out page: its lines, each a piece of a paragraph with its inclusive byte range in the
 * content. paragraphs and lines are the same list.
 */
public class ReadPage {
    public ArrayList<ContentParagraph> paragraphs;
    public ArrayList<ContentParagraph> lines;

    public ReadPage() {
        this(new ArrayList<ContentParagraph>());
    }

    public ReadPage(ArrayList<ContentParagraph> paragraphs) {
        this.paragraphs = paragraphs;
        this.lines = paragraphs;
    }

    /**
     * One line of a page. start and end are inclusive byte offsets in the content; the y values
     * are where the line sits on the page, the draw* values where it is drawn while a page moves.
     */
    public static class ContentParagraph {
        public String text;
        public int start;
        public int end;
        public int startOffset;
        public int endOffset;
        public boolean paragraphStart;
        public boolean paragraphEnd;
        public boolean indent;
        public boolean plain;
        public boolean underline;
        public boolean notJustified;

        public float y;
        public float top;
        public float bottom;
        public float baseline;
        public float ascentY;
        public float descentY;
        public float drawTop;
        public float drawBottom;
        public float drawBaseline;
        public float drawAscentY;
        public float drawDescentY;
        public float topY;
        public float bottomY;
        public float baselineY;
        public float drawTopY;
        public float drawBottomY;
        public float drawBaselineY;

        public boolean selected;
        public int selectionStart;
        public int selectionEnd;
        public boolean highlighted;
        public float highlightTop;
        public float highlightBottom;
        public float highlightTopY;
        public float highlightBottomY;
        public float drawHighlightTopY;
        public float drawHighlightBottomY;
        public boolean marked;
        public float markTop;
        public float markBottom;
        public float drawMarkTop;
        public float drawMarkBottom;

        /**
         * The engine's parts read a laid-out line under several names: the drawer its baseline as
         * y and a paragraph's last line, drawn unjustified, as plain; the curl its top, bottom and
         * baseline as topY, bottomY and baselineY; the selection its top and bottom as
         * highlightTop/highlightBottom(Y) and the unjustified line as notJustified. Called once
         * top, bottom and baseline are set.
         */
        public void shareLayout() {
            y = baselineY = baseline;
            topY = highlightTop = highlightTopY = top;
            bottomY = highlightBottom = highlightBottomY = bottom;
            plain = notJustified = paragraphEnd;
        }
    }
}
