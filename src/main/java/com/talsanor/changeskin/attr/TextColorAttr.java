/*
 * Recolors a TextView's text from the color state list SkinManager resolves, so a selector
 * resource keeps its per-state colors; null views, other views and non-color types are ignored.
 */
package com.talsanor.changeskin.attr;

import android.view.View;
import android.widget.TextView;

import com.talsanor.changeskin.config.SkinConfig;
import com.talsanor.changeskin.manager.SkinManager;

public class TextColorAttr extends SkinAttr {

    @Override
    public void applySkin(View view) {

        if(view==null){
            return;
        }

        if(view instanceof TextView) {
            TextView textView = (TextView)view;
            if (SkinConfig.colorType.equals(typeName)) { // 这里只修改color类型
                textView.setTextColor(SkinManager.getInstance().getColorStateList(resId));
            }
        }

    }
}
