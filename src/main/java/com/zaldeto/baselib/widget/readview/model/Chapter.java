package com.zaldeto.baselib.widget.readview.model;

import android.graphics.Paint;

import java.nio.ByteBuffer;

/**
 * A chapter of an online book as the engine pages it. bookId is the key its pages are cached
 * under; type (0 text, -1 placeholder, 4 loading, other values hint pages) is also read as
 * infoType, status and state, which shareType() fills from it.
 */
public class Chapter implements Chapter2 {
    public String bookId;
    public String chapterId;
    public String name;
    public String title;
    public String content;
    public String remark;
    public String message;
    public String footerText;
    public ByteBuffer byteBuffer;
    public Paint paint;
    public IntroBlock header;
    public IntroBlock introBlock;
    public boolean showIntro;
    public int type;
    public int infoType;
    public int status;
    public int state;
    public int pageType;
    public int index;
    public int chapterIndex;
    public int chapterOrder;
    public int packageIndex;
    public int pageCount;
    public int price;
    public int priceType;
    public int priceUnit;
    public int unitPrice;
    public int chargeType;
    public boolean loadable = true;
    public boolean purchasable;

    @Override
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title != null ? title : name;
    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    /** Copies type to infoType, status and state; returns this chapter. */
    public Chapter shareType() {
        infoType = status = state = type;
        return this;
    }
}
