package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.widget.readview.page.PageItem;

/**
 * A link shown at the foot of a chapter: its text and where it leads.
 */
public class FooterConfigItem implements PageItem.LinkInfo {
    public String text;
    public String url;
    public int type;
    public int action;

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getAction() {
        return action;
    }
}
