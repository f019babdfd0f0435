/*
 * Restyles a view's background: color resources are resolved through SkinManager.getColor and set
 * as a solid color, drawable or mipmap resources through SkinManager.getDrawable, and any other
 * type name leaves the view unchanged.
 */
package com.talsanor.changeskin.attr;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.talsanor.changeskin.config.SkinConfig;
import com.talsanor.changeskin.manager.SkinManager;

public class BackgroundAttr extends SkinAttr {
    @Override
    public void applySkin(View view) {
        Log.d(className," view  setBackground ");
        if (SkinConfig.colorType.equals(typeName)) {
            view.setBackgroundColor(SkinManager.getInstance().getColor(resId));
        }
        else if (SkinConfig.drawableType.equals(typeName) ||
                SkinConfig.mipmapType.equals(typeName)) {

            // 4.1 之后 API 提供了新方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists only from API 16; older devices take setBackgroundDrawable
                // with the same drawable.
                view.setBackground(SkinManager.getInstance().getDrawable(resId, typeName));
            } else {
                view.setBackgroundDrawable(SkinManager.getInstance().getDrawable(resId, typeName));
            }
        }
    }
}
