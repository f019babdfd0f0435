/*
 * Maps an XML attribute name to the SkinAttr subclass that restyles it and fills in that entry's
 * resource fields. isSupportedAttr accepts exactly the six names createAttr handles, so callers
 * can filter attributes before creating entries.
 */
package com.talsanor.changeskin.attr;

public class SkinAttrFactory {
    // 支持的属性
    public static final String backgroundAttr = "background";
    public static final String textColorAttr = "textColor";
    public static final String srcAttr = "src";
    public static final String listSelectorAttr = "listSelector";
    public static final String dividerAttr = "divider";
    public static final String drawableLeftAttr = "drawableLeft";

    // 将属性转换为 具体的操作
    public static SkinAttr createAttr(String attrName, int resId, String entryName, String typeName) {
        SkinAttr skinAttr;
        // A String switch compares with equals, so a null attrName throws NullPointerException
        // here.
        switch (attrName) {
            case backgroundAttr:
                skinAttr = new BackgroundAttr();
                break;
            case textColorAttr:
                skinAttr = new TextColorAttr();
                break;
            case srcAttr:
                skinAttr = new SrcAttr();
                break;
            case drawableLeftAttr:
                skinAttr = new DrawableLeftAttr();
                break;
            case dividerAttr:
                skinAttr = new DividerAttr();
                break;
            case listSelectorAttr:
                skinAttr = new ListSelectorAttr();
                break;
            default:// 其他的则什么都不做
                // Unknown names produce null, and the field assignments below are skipped, so
                // callers must check the result before applying it.
                skinAttr = null;
                break;
        }
        if (skinAttr != null) {
            skinAttr.attrName  = attrName;
            skinAttr.resId     = resId;
            skinAttr.entryName = entryName;
            skinAttr.typeName  = typeName;
        }
        return skinAttr;
    }

    // 是否是属性
    public static boolean isSupportedAttr(String attrName) {
        // The constants are the receivers, so a null attrName returns false instead of throwing.
        return backgroundAttr.equals(attrName) || textColorAttr.equals(attrName)
                || srcAttr.equals(attrName) || drawableLeftAttr.equals(attrName)
                || listSelectorAttr.equals(attrName) || dividerAttr.equals(attrName);
    }
}
