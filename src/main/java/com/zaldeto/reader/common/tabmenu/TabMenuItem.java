package com.zaldeto.reader.common.tabmenu;

import android.view.View;

/**
 * Item of tab menu.
 */
public class TabMenuItem {

    public int tabId;// tab menu id
    public int tabType;// tab menu type
    public String fragmentClassName;// tab fragment class name
    public int iconRes;// tab menu icon resource id
    public int titleRes;// tab menu title resource id
    /**
     * Set when the menu view is built, and stays null for view tabs.
     */
    public View tabView;// tab menu view

}
