package com.zaldeto.reader.message.model;

import android.widget.ImageView;

import com.talsanor.im.mapping.IMMessage;

/**
 * View tag of a clickable part of a chat item: which item (position), what was clicked
 * (clickType: 0 text, 2 voice, 7 rose count ...), its message and, for voice, the icon to animate.
 */
public class ClickTag {
    private final int position;
    private final int clickType;
    private final IMMessage message;
    private final ImageView view;

    public ClickTag(int position, int clickType) {
        this(position, clickType, null, null);
    }

    public ClickTag(int position, int clickType, IMMessage message) {
        this(position, clickType, message, null);
    }

    public ClickTag(int position, int clickType, IMMessage message, ImageView view) {
        this.position = position;
        this.clickType = clickType;
        this.message = message;
        this.view = view;
    }

    public int getPosition() {
        return position;
    }

    public int getClickType() {
        return clickType;
    }

    public IMMessage getMessage() {
        return message;
    }

    public ImageView getView() {
        return view;
    }
}
