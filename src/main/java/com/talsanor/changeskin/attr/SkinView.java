/*
 * Binds one view to the ordered list of SkinAttr entries that restyle it, and apply runs each
 * entry's applySkin against that view in insertion order. Each entry is built by SkinAttrFactory
 * after reading the resource's entry and type names from the view's own resources, so view must be
 * set before any addAttr call. The list is created lazily on the first accepted attribute.
 */
package com.talsanor.changeskin.attr;

import android.view.View;

import com.talsanor.changeskin.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinView {
    public View view;
    public List<SkinAttr> attrs;

    /**
     * Returns this for chaining, or null when attrEntry is null; unlike the String overload it
     * does not check the attribute name before calling the factory.
     */
    public SkinView addAttr(AttrEntry attrEntry) {
        if (attrEntry != null) {
            if (attrs == null) {
                attrs = new ArrayList<>();
            }
            // Both lookups throw Resources.NotFoundException for an id the view's resources do not
            // hold; for a color id the type name is color.
            String entryName = view.getResources().getResourceEntryName(attrEntry.resId);
            String typeName = view.getResources().getResourceTypeName(attrEntry.resId);
            SkinAttr skinAttr = SkinAttrFactory.createAttr(
                    attrEntry.attrName,attrEntry.resId,entryName,typeName);
            attrs.add(skinAttr);
            return this;
        }
        return null;
    }

    /**
     * Only the six names SkinAttrFactory supports create an entry; any other name returns null and
     * leaves attrs unchanged, not even created.
     */
    public SkinView addAttr(String attrName, int resId) {
        switch (attrName) {
            case SkinAttrFactory.backgroundAttr:
            case SkinAttrFactory.textColorAttr:
            case SkinAttrFactory.srcAttr:
            case SkinAttrFactory.drawableLeftAttr:
            case SkinAttrFactory.dividerAttr:
            case SkinAttrFactory.listSelectorAttr:
                if (attrs == null) {
                    attrs = new ArrayList<>();
                }
                // 添加
                SkinAttr skinAttr = SkinAttrFactory.createAttr(
                        attrName, resId,
                        view.getResources().getResourceEntryName(resId),     //  获取资源名
                        view.getResources().getResourceTypeName(resId)); // 获取资源类型
                attrs.add(skinAttr);
                return this;
            default:
                break;
        }
        return null;
    }

    // 恢复
    public void reset() {
        if (!ListUtils.isEmpty(attrs)) {
            for (SkinAttr attr : attrs) {
            }
        }
    }

    // 皮肤替换
    public void apply() {
        if (!ListUtils.isEmpty(attrs)) {
            for (SkinAttr attr : attrs) {
                attr.applySkin(view);
            }
        }
    }
}
