/*
 * Restyles the selector of any AbsListView from a color or from a drawable or mipmap resource;
 * views of other types are skipped.
 */
package com.talsanor.changeskin.attr;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;

import com.talsanor.changeskin.config.SkinConfig;
import com.talsanor.changeskin.manager.SkinManager;

public class ListSelectorAttr extends SkinAttr {

    @Override
    public void applySkin(View view) {
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;

            if (SkinConfig.colorType.equals(typeName)) {
                // 颜色值需包装成 Drawable，setSelector(int) 接收的是资源id
                absListView.setSelector(new ColorDrawable(SkinManager.getInstance().getColor(resId)));

            } else if (SkinConfig.drawableType.equals(typeName) ||
                    SkinConfig.mipmapType.equals(typeName)) {
                // The skin drawable is found by the host entry name and falls back to the host
                // drawable when the skin lacks it.
                absListView.setSelector(SkinManager.getInstance().getDrawable(resId, typeName));
            }
        }
    }

}
