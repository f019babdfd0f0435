/*
 * Stands between callers and whichever bottom-tab menu manager is registered with setDelegate, so
 * callers can reach the tabs without holding the component that owns them. Every call is forwarded
 * to the delegate. With none set, it logs an error and does nothing or returns null.
 */
package com.zaldeto.reader.common.tabindicator;

import android.graphics.PointF;
import android.view.View;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.tabindicator.callback.TabMenusManager;

public class TabMenusManagerProxy implements TabMenusManager {

    private static final String TAG = "FrameTabMenusManagerProxy";

    private static TabMenusManagerProxy instance = null;
    private TabMenusManager delegate = null;

    private TabMenusManagerProxy() { }

    /**
     * Double-checked creation under the class lock.
     */
    public static TabMenusManagerProxy getInstance(){
        if (instance == null) {
            synchronized (TabMenusManagerProxy.class) {
                if (instance == null) {
                    instance = new TabMenusManagerProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Holds a strong reference until it is replaced or release is called.
     */
    public void setDelegate(TabMenusManager delegate){
        this.delegate = delegate;
    }


    @Override
    public void setRedDotVisible(int id, boolean visible, boolean needShowAnim) {
        if (delegate != null) {
            delegate.setRedDotVisible(id, visible, needShowAnim);
        }else{
            DebugLog.error(TAG, "setRedDotVisible error: mFrameTabMenusManager is null");
        }
    }


    @Override
    public View getTabMenuItemView(int id) {
        View view = null;
        if (delegate != null) {
            view = delegate.getTabMenuItemView(id);
        }else{
            DebugLog.error(TAG, "getTabMenuItemView error: mFrameTabMenusManager is null");
        }
        return view;
    }

    @Override
    public PointF getTabMenuCenterPointF(int id) {
        PointF centerPoint = null;
        if (delegate != null) {
            centerPoint = delegate.getTabMenuCenterPointF(id);
        }else {
            DebugLog.error(TAG, "getTabMenuCenterPointF error: mFrameTabMenusManager is null");
        }
        return centerPoint;
    }



    /**
     * Drops the delegate and the instance. The next getInstance builds a fresh proxy, which has no
     * delegate until setDelegate is called again.
     */
    public static void release(){
        if (instance != null) {
            instance.delegate = null;
            instance = null;
        }
    }


}
