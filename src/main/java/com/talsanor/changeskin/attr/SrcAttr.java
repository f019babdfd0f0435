/*
 * Swaps an ImageView's image for the skin's drawable or mipmap of the same entry name; color-typed
 * entries and other views are left unchanged.
 */
package com.talsanor.changeskin.attr;

import android.view.View;
import android.widget.ImageView;

import com.talsanor.changeskin.config.SkinConfig;
import com.talsanor.changeskin.manager.SkinManager;

public class SrcAttr extends SkinAttr {
    @Override
    public void applySkin(View view) {
        if (SkinConfig.drawableType.equals(typeName) || SkinConfig.mipmapType.equals(typeName)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(SkinManager.getInstance().getDrawable(resId, typeName));
            }
        }
    }
}
