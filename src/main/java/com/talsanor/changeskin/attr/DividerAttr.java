/*
 * Restyles a ListView divider from a color wrapped in a ColorDrawable, or from a drawable or
 * mipmap resource, and sets the divider height from dividerHeight in both branches. Views that are
 * not ListViews are left alone.
 */
package com.talsanor.changeskin.attr;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.talsanor.changeskin.config.SkinConfig;
import com.talsanor.changeskin.manager.SkinManager;

public class DividerAttr extends SkinAttr {
    /**
     * Height handed to ListView.setDividerHeight, in pixels, defaulting to 1.
     */
    public int dividerHeight = 1;

    @Override
    public void applySkin(View view) {
        if (view instanceof ListView) {
            ListView listView = (ListView) view;

            if (SkinConfig.colorType.equals(typeName)) {
                    int color = SkinManager.getInstance().getColor(resId);
                    listView.setDivider(new ColorDrawable(color));
                    listView.setDividerHeight(dividerHeight);

            } else if (SkinConfig.drawableType.equals(typeName) ||
                    SkinConfig.mipmapType.equals(typeName)) {
                listView.setDividerHeight(dividerHeight);
                listView.setDivider(SkinManager.getInstance().getDrawable(resId, typeName));
            }
        }
    }

}
