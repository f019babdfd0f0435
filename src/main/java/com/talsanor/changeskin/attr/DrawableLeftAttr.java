/*
 * Replaces the left compound drawable of a TextView with the skin's drawable or mipmap resource of
 * the same entry name. Color-typed entries are ignored, so a left drawable can only be skinned
 * from drawable or mipmap resources.
 */
package com.talsanor.changeskin.attr;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talsanor.changeskin.config.SkinConfig;
import com.talsanor.changeskin.manager.SkinManager;

public class DrawableLeftAttr extends SkinAttr {

    @Override
    public void applySkin(View view) {
        if (SkinConfig.drawableType.equals(typeName) ||
                SkinConfig.mipmapType.equals(typeName)) {
            Drawable rightDrawable =
                    SkinManager.getInstance().getDrawable(resId, typeName);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Passing null for top, right and bottom removes any drawable set there, and the
                // bounds come from the drawable's intrinsic size.
                textView.setCompoundDrawablesWithIntrinsicBounds(rightDrawable,
                        null, null, null);
            }else if (view instanceof RadioButton){
                RadioButton radioButton = (RadioButton) view;
                radioButton.setCompoundDrawablesWithIntrinsicBounds(rightDrawable,
                        null, null, null);
            }

        }
    }

}
