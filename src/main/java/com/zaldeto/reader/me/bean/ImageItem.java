/*
 * Holds one image entry's index, caption label and thumbnail bitmap; index starts at -1 and label
 * at an empty string, so an unfilled item never returns a null label.
 */
package com.zaldeto.reader.me.bean;

import android.graphics.Bitmap;

public class ImageItem {
    private int index = -1;//默认索引

    //默认显示文字
    private String label = "";
    private Bitmap thumbnail;

    public ImageItem() {

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
