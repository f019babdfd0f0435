package com.zaldeto.reader.common.tabindicator.callback;

import android.graphics.PointF;
import android.view.View;

/**
 * 底部tab菜单控制接口
 */
public interface TabMenusManager {
    /**
     * 设置底部tab的红点
     */
    void setRedDotVisible(int id, boolean visible, boolean needShowAnim);

    /**
     * 获取底部tab菜单项的View
     */
    View getTabMenuItemView(int id);

    /**
     * 获取底部tab中心position
     */
    PointF getTabMenuCenterPointF(int id);

}
