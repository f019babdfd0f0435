/*
 * Pairs an attribute name with a resource id for SkinView.addAttr to convert.
 */
package com.talsanor.changeskin.attr;

public class AttrEntry {
    public String attrName;
    public int resId;


    public AttrEntry(String attrName, int resId) {
        this.attrName = attrName;
        this.resId = resId;
    }
}
