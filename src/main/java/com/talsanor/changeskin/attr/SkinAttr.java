/*
 * Base for one skinnable attribute binding; subclasses read resId and typeName to restyle a view.
 */
package com.talsanor.changeskin.attr;

import android.view.View;

public abstract class SkinAttr {
    public String className = getClass().getSimpleName();
    public String attrName; // 属性的名字
    public int resId; //  使用的id
    public String entryName; // 使用的id名字
    public String typeName; //  使用的类型

    public abstract void applySkin(View view);
}
