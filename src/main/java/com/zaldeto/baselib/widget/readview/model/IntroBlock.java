package com.zaldeto.baselib.widget.readview.model;

import java.util.List;

/**
 * A text block laid out above a page's lines (a chapter head): its lines and heights.
 */
public class IntroBlock {
    public String title;
    public String text;
    public List<String> lines;
    public int lineHeight;
    public int height;
    public int bottomMargin;
    public int offsetY;
}
