package com.zaldeto.reader.common.tabfragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.baselib.utils.ConstructorUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.zaldeto.reader.bookstore.ui.fragment.RecommendFragment;
import com.zaldeto.reader.common.tabindicator.TabMenusManagerProxy;
import com.zaldeto.reader.common.tabindicator.callback.TabMenusManager;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.tabmenu.TabMenuItem;
import com.zaldeto.reader.discover.ui.fragment.DiscoverFragment;
import com.zaldeto.reader.me.ui.fragment.MeFragment;
import com.zaldeto.reader.common.MainActivity;

import java.util.ArrayList;

/**
 * main fragment of app
 */
public class MainTabFragment extends Fragment implements TabMenusManager {

    /**
     * Hosts one fragment per tab in ll_frame_content and serves as the TabMenusManager delegate
     * for red dots and menu positions.
     */
    private static final String TAG = "MainFragment";

    private LinearLayout menuView = null;// main frame menus view
    private ArrayList<TabMenuItem> tabMenuItems = null;// data of tab menus
    /**
     * 0 (TAB_TYPE_FRAGMENT) means no tab shown yet. Tab ids are never 0.
     */
    private int currentTabId = 0;// current tab id
    private SparseArray<BaseTabFragment> tabFragments = null;// fragment list of the tabs

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the shown tab. This is skipped while no tab is shown.
        if (currentTabId != TabConstants.TAB_TYPE_FRAGMENT) {
            tabFragments.get(currentTabId).onTabShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the shown tab is told it is hidden.
        if (currentTabId != TabConstants.TAB_TYPE_FRAGMENT) {
            tabFragments.get(currentTabId).onTabHide();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLog.error(TAG, "setUserVisibleHint isVisibleToUser:" + isVisibleToUser);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initState();// init data
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from XML are not applied.
        View view = inflater.inflate(R.layout.fragment_main, null);

        // The order matters: buildTabMenus needs menuView and the items, and showTab needs each
        // item's tabView to mark the selected menu.
        menuView = (LinearLayout) view.findViewById(R.id.ll_frame_menu);
        initTabMenus();// init tab menus data.
        buildTabMenus(tabMenuItems);// create menu view
        selectInitialTab();
        TabMenusManagerProxy.getInstance().setDelegate(this);

        return view;
    }

    private void selectInitialTab() {
        int tabId = 0;

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "TabId" argument reads as 0, which falls through to the bookstore tab.
            tabId = arguments.getInt(MainActivity.TAB_ID_KEY);
        }

        if (tabId == TabConstants.TAB_TYPE_FRAGMENT) {
            showTab(TabConstants.TAB_ID_BOOKSTORE);
        } else {
            showTab(tabId);
        }
        DebugLog.error(TAG, "onCreateView created. tabId:" + (currentTabId == TabConstants.TAB_TYPE_FRAGMENT ? TabConstants.TAB_ID_BOOKSTORE : tabId));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with setDelegate in onCreateView.
        TabMenusManagerProxy.release();

        menuView = null;

        if (tabMenuItems != null) {
            tabMenuItems.clear();
            tabMenuItems = null;
        }
        if (tabFragments != null) {
            tabFragments.clear();
            tabFragments = null;
        }
    }

    /**
     * init status data of fragment
     */
    private void initState() {
        tabMenuItems = new ArrayList<>();
        currentTabId = TabConstants.TAB_TYPE_FRAGMENT;
        tabFragments = new SparseArray<>();
    }

    /**
     * init data of tab menus.
     */
    private void initTabMenus() {
        if (tabMenuItems == null) {
            tabMenuItems = new ArrayList<>();
        }

        // bookshelf tab
        TabMenuItem bookshelfTabMenuItem = new TabMenuItem();
        bookshelfTabMenuItem.tabId = TabConstants.TAB_ID_BOOKSHELF;
        bookshelfTabMenuItem.fragmentClassName = BookShelfFragment.class.getName();
        bookshelfTabMenuItem.tabType = TabConstants.TAB_TYPE_FRAGMENT;
        tabMenuItems.add(bookshelfTabMenuItem);

        // bookstore tab
        TabMenuItem bookstoreTabMenuItem = new TabMenuItem();
        bookstoreTabMenuItem.tabId = TabConstants.TAB_ID_BOOKSTORE;
        bookstoreTabMenuItem.fragmentClassName = RecommendFragment.class.getName();
        bookstoreTabMenuItem.tabType = TabConstants.TAB_TYPE_FRAGMENT;
        tabMenuItems.add(bookstoreTabMenuItem);

        // discover tab
        TabMenuItem discoverTabMenuItem = new TabMenuItem();
        discoverTabMenuItem.tabId = TabConstants.TAB_ID_DISCOVER;
        discoverTabMenuItem.fragmentClassName = DiscoverFragment.class.getName();
        discoverTabMenuItem.tabType = TabConstants.TAB_TYPE_FRAGMENT;
        tabMenuItems.add(discoverTabMenuItem);

        // me tab
        TabMenuItem meTabMenuItem = new TabMenuItem();
        meTabMenuItem.tabId = TabConstants.TAB_ID_ME;
        meTabMenuItem.fragmentClassName = MeFragment.class.getName();
        meTabMenuItem.tabType = TabConstants.TAB_TYPE_FRAGMENT;
        tabMenuItems.add(meTabMenuItem);



        for (int i = 0; i < tabMenuItems.size(); i++) {
            TabMenuItem item = tabMenuItems.get(i);
            boolean invalidItem = false;

            if (item == null) {
                DebugLog.error(TAG, "init tab menus error: item is null");
                invalidItem = true;

            } else {
                // fragment tab
                if (item.tabType == TabConstants.TAB_TYPE_FRAGMENT) {
                    try {
                        // This instance is built only to read its title and icon. showTab creates
                        // the fragment that is displayed.
                        BaseTabFragment fragment = (BaseTabFragment) ConstructorUtils.newInstance(Class.forName(item.fragmentClassName), (Object[]) null);
                        item.titleRes = fragment.getTitleRes();
                        item.iconRes = fragment.getIconRes();
                    } catch (Exception e) {
                        DebugLog.error(TAG, "init tab menus error, tabType: " + item.tabType);
                        DebugLog.error(TAG, "init tab menus error: " + e.getMessage());
                        // Any failure to load, construct or cast the class drops the tab.
                        invalidItem = true;
                    }
                } else if (item.tabType == TabConstants.TAB_TYPE_VIEW) {
                    // view tabs need no initialization
                } else {
                    DebugLog.error(TAG, "init tab menus error: unknown tab type");
                    invalidItem = true;
                }
            }

            // filter invalid menu item
            if (invalidItem) {
                // Steps back so the item shifted into index i is not skipped. Example: removing
                // index 1 of 4 moves old index 2 to index 1, which the next pass checks.
                tabMenuItems.remove(i);
                i = i - 1;
            }
        }
    }

    /**
     * create menu views to menu view
     *
     * @param tabMenuItems data of menu items
     */
    private void buildTabMenus(ArrayList<TabMenuItem> tabMenuItems) {
        if (tabMenuItems == null || tabMenuItems.size() == 0) {
            DebugLog.error(TAG, "create tab menus error: tabMenuItems is null");
            return;
        }

        if (menuView == null) {
            DebugLog.error(TAG, "create tab menus error: mFrameMenusView is null");
            return;
        }

        for (int i = 0; i < tabMenuItems.size(); i++) {
            TabMenuItem item = tabMenuItems.get(i);

            // build menu item view
            if (item == null) {
                DebugLog.error(TAG, "create tab menus error: item is null");
                continue;
            }

            // View tabs get no view from buildTabMenuItem, so they are skipped here and never
            // added to the bar.
            View view = buildTabMenuItem(item);

            if (view == null) {
                DebugLog.error(TAG, "create tab menus error: buildMenuItem view is null");
                continue;
            }

            // set the layout of menu item view
            LinearLayout.LayoutParams params = null;

            // fragment tab
            if (item.tabType == TabConstants.TAB_TYPE_FRAGMENT) {
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getActivity().getResources().getDimension(R.dimen.ll_frame_tab_menu_height)
                );
                params.gravity = Gravity.CENTER;

                params.topMargin = DeviceUtils4.dipToPx(getActivity(), 2);// set margin top to move menu text lower
                params.weight = 1;// set width to equal divide the menu bar

            }
            // view tab
            else if (item.tabType == TabConstants.TAB_TYPE_VIEW) {
                // view tabs are added without layout params

            } else {
                DebugLog.error(TAG, "create tab menus error: unknown tab type");
                continue;
            }

            menuView.addView(view, params);
        }
    }

    /**
     * create the view of one menu item
     *
     * @param item data of the menu item
     * @return view of menu item
     */
    private View buildTabMenuItem(TabMenuItem item) {
        View view = null;

        if (item == null) {
            DebugLog.error(TAG, "create menu item error: item is null");

        } else {
            // fragment tab
            if (item.tabType == TabConstants.TAB_TYPE_FRAGMENT) {
                view = View.inflate(getActivity(), R.layout.item_frame_tab_menu, null);

                CheckBox menuItem = (CheckBox) view.findViewById(R.id.cb_menu_item);
                if (menuItem != null) {
                    menuItem.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                    menuItem.setText(getString(item.titleRes));
                    // The check box takes no touches, so clicks reach the item view and its tab
                    // listener. Selection is drawn with setSelected instead of the checked state.
                    menuItem.setEnabled(false);
                    menuItem.setClickable(false);
                }

                ImageView redDot = (ImageView) view.findViewById(R.id.iv_red_dot);// init red dot
                if (redDot != null) {
                    redDot.setVisibility(View.GONE);
                }

                // the whole item view receives the clicks
                view.setClickable(true);
                view.setOnClickListener(tabClickListener);
            }
            // view tab
            else if (item.tabType == TabConstants.TAB_TYPE_VIEW) {
                // view tabs have no view built here

            } else {
                DebugLog.error(TAG, "create menu item error: unknown tab type");
                // Unknown types leave tabView untouched and return null.
                return view;
            }

            item.tabView = view;// give the tab view back to the menu item

            // lets the click listener get the item from the view
            if (view != null) {
                view.setTag(item);
            }

        }
        return view;
    }


    /**
     * show the tab fragment by tabId, while hide the current shown tabFragment
     * (use after MainTabFragment is created)
     *
     * @param tabId id of the tab fragment
     */
    public void showTab(int tabId) {
        // Reselecting the shown tab does nothing. While no tab is shown (0), every id passes.
        if (currentTabId != TabConstants.TAB_TYPE_FRAGMENT && currentTabId == tabId) {
            return;
        }

        if (tabMenuItems == null || tabMenuItems.size() == 0) {
            DebugLog.error(TAG, "show TabFragment error: mTabMenuItems is null");
            return;
        }

        TabMenuItem tabMenuItem = findTabMenuItem(tabId);

        if (tabMenuItem == null) {
            DebugLog.error(TAG, "show TabFragment error: wrong tab id, tabId:" + tabId);
            return;
        }

        // show tab content
        if (tabFragments == null) {
            tabFragments = new SparseArray<>();
        }

        boolean isNewTab = false;
        // Each tab's fragment is created once and kept. Later switches only hide and show it.
        BaseTabFragment newTabFragment = tabFragments.get(tabMenuItem.tabId);

        if (newTabFragment == null) {
            isNewTab = true;
            // addTabFragment commits its own add transaction before the show transaction below.
            newTabFragment = addTabFragment(tabMenuItem);

            if (newTabFragment == null) {
                DebugLog.error(TAG, "show TabFragment error: addTabFragment result is null");
                return;
            } else {
                tabFragments.put(tabMenuItem.tabId, newTabFragment);
            }
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (currentTabId != TabConstants.TAB_TYPE_FRAGMENT) {
            BaseTabFragment lastTabFragment = tabFragments.get(currentTabId);

            if (lastTabFragment != null) {
                transaction.hide(lastTabFragment);
                // onTabHide runs at once, while the hide is only committed, not yet executed.
                lastTabFragment.onTabHide();
            } else {
                DebugLog.error(TAG, "hide lastTabFragment error: lastTabFragment is null");
            }
        }

        transaction.show(newTabFragment);
        // This still commits after state is saved, but the change may then be lost if the activity
        // is restored.
        transaction.commitAllowingStateLoss();

        // An existing fragment is told at once. For a fragment just added here, onTabShow waits
        // for a back stack change instead.
        if (!isNewTab) {
            newTabFragment.onTabShow();
        } else {
            final BaseTabFragment fragment = newTabFragment;
            // a newly added fragment is notified when the back stack changes
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    fragment.onTabShow();
                }
            });

        }
        // Updated only once the switch went through. The early returns above keep the old tab
        // current.
        currentTabId = tabMenuItem.tabId;

        selectTabMenuItem(tabMenuItem);

    }

    /**
     * add the tabFragment to view
     *
     * @param tabMenuItem data of the tab fragment
     * @return tabFragment added to view
     */
    private BaseTabFragment addTabFragment(TabMenuItem tabMenuItem) {
        BaseTabFragment tabFragment = null;
        if (tabMenuItem == null) {
            DebugLog.error(TAG, "add TabFragment error: tabMenuItem is null");
        } else {
            String tabFragmentClassName = tabMenuItem.fragmentClassName;
            if (tabFragmentClassName == null) {
                DebugLog.error(TAG, "add TabFragment error: tabFragmentClassName is null");
            } else {
                try {
                    tabFragment = (BaseTabFragment) ConstructorUtils.newInstance(Class.forName(tabFragmentClassName), (Object[]) null);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.ll_frame_content, tabFragment);
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    DebugLog.error(TAG, "add TabFragment error: " + e.getMessage());
                    tabFragment = null;
                }
            }
        }
        return tabFragment;
    }

    /**
     * get tab menu item by tabId
     *
     * @param tabId id of the menu item
     * @return data of the menu item
     */
    private TabMenuItem findTabMenuItem(int tabId) {
        if (tabMenuItems == null || tabMenuItems.size() == 0) {
            DebugLog.error(TAG, "get tab menu item by tabId error: mTabMenuItems is null");
            return null;
        }

        TabMenuItem tabMenuItem = null;

        // The first match wins, and null entries are skipped.
        for (TabMenuItem item : tabMenuItems) {
            if (item != null &&
                    item.tabId == tabId) {
                tabMenuItem = item;
                break;
            }
        }

        return tabMenuItem;
    }

    /**
     * set the menu to selected
     *
     * @param tabMenuItem data of the menu item
     */
    private void selectTabMenuItem(TabMenuItem tabMenuItem) {
        if (tabMenuItem == null) {
            DebugLog.error(TAG, "set tab menu item selected error: item is null");
            return;
        }

        if (menuView == null) {
            DebugLog.error(TAG, "set tab menu item selected error: mFrameMenusView is null");
            return;
        }

        View targetTabView = tabMenuItem.tabView;
        if (targetTabView == null) {
            DebugLog.error(TAG, "set tab menu item selected error: item.tabView is null");
            return;
        }

        CheckBox targetView = (CheckBox) targetTabView.findViewById(R.id.cb_menu_item);
        if (targetView != null) {
            // An already selected target changes nothing. Otherwise every menu is cleared before
            // the target is marked, so at most one is selected.
            if (!targetView.isSelected()) {
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    View view = menuView.getChildAt(i);
                    if (view != null) {
                        CheckBox menuItem = (CheckBox) view.findViewById(R.id.cb_menu_item);
                        if (menuItem != null) {
                            menuItem.setTextColor(getResources().getColor(R.color.cb_frame_tab_menu_item_text_color_unselect));
                            menuItem.setSelected(false);
                        }
                    } else {
                        DebugLog.error(TAG, "set tab menu item unselected error: view is not find, index:" + i);
                    }
                }

                targetView.setTextColor(getResources().getColor(R.color.cb_frame_tab_menu_item_text_color_select));
                targetView.setSelected(true);
            }

        } else {
            DebugLog.error(TAG, "set tab menu item selected error: target view is not find");
        }
    }

    /**
     * set red dot visible of the tab
     *
     * @param tabId       id of tab to operate
     * @param visible     if the red dot will show
     * @param isAnimation if the visible red dot is show with animation
     */
    @Override
    public void setRedDotVisible(int tabId, boolean visible, boolean isAnimation) {
        TabMenuItem tabMenuItem = findTabMenuItem(tabId);
        if (tabMenuItem == null || tabMenuItem.tabView == null) {
            return;
        }

        View redDot = tabMenuItem.tabView.findViewById(R.id.iv_red_dot);
        if (redDot == null) {
            return;
        }

        redDot.setVisibility(visible ? View.VISIBLE : View.GONE);

        // kick jump animation while set visible
        if (visible && isAnimation) {
            // The dot bounces relative to the tab height. For 48 px it moves through 0, 24, -24,
            // 0, -12, 0, about -5.3, 0 over 1500 ms, while fading in over the first 1000 ms.
            float height = tabMenuItem.tabView.getHeight();

            ObjectAnimator translationY = ObjectAnimator.ofFloat(redDot, "translationY", 0, height / 2, -height / 2, 0, -height / 4, 0, -height / 9, 0);
            translationY.setDuration(1500);

            ObjectAnimator transparentAlpha = ObjectAnimator.ofFloat(redDot, "alpha", 0, 1);
            transparentAlpha.setDuration(1000);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(translationY, transparentAlpha);
            animatorSet.start();
        }
    }

    @Override
    public View getTabMenuItemView(int tabId) {
        TabMenuItem tabMenuItem = findTabMenuItem(tabId);
        if (tabMenuItem != null) {
            return tabMenuItem.tabView;
        }
        return null;
    }

    /**
     * get the center point of the tab menu item, relative to the parent of the menu bar
     *
     * @param tabId tab id
     * @return center point of the menu item, or null
     */
    @Override
    public PointF getTabMenuCenterPointF(int tabId) {

        TabMenuItem tabMenuItem = findTabMenuItem(tabId);
        PointF centerPoint = null;

        if (tabMenuItem == null || tabMenuItem.tabView == null || menuView == null) {
            return null;
        }

        // Tab coordinates are inside menuView, so menuView's offset is added to reach its parent's
        // space. Example: bar at x 0, tab at x 270, width 270 gives 405. Width and height are
        // halved in integer math, so a width of 135 adds 67.
        float x = menuView.getX() + tabMenuItem.tabView.getX() + tabMenuItem.tabView.getWidth()/2;
        float y = menuView.getY() + tabMenuItem.tabView.getY() + tabMenuItem.tabView.getHeight()/2;

        centerPoint = new PointF(x, y);

        return centerPoint;
    }

    /**
     * get the tab fragment of a tab
     * @param tabId id of the tab
     * @return the tab fragment, or null if it has not been added
     */
    public BaseTabFragment getTabFragment(int tabId){
        // Null for a tab whose fragment has not been added yet.
        return tabFragments.get(tabId);
    }
    /**
     * the click listener of tab menu: adds the tab fragment if needed, passes it the tab view and shows the tab
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the TabMenuItem set in buildTabMenuItem.
                TabMenuItem tabMenuItem = (TabMenuItem) v.getTag();
                if (tabMenuItem != null) {
                    if (tabFragments == null) {
                        tabFragments = new SparseArray<>();
                    }

                    // The fragment is stored before showTab runs, so showTab sees an existing tab
                    // and calls onTabShow directly rather than waiting for a back stack change.
                    // The add is run at once, so the fragment is attached when onTabShow runs.
                    BaseTabFragment tabFragment = tabFragments.get(tabMenuItem.tabId);
                    if (tabFragment == null) {
                        tabFragment = addTabFragment(tabMenuItem);
                        if (tabFragment != null) {
                            getFragmentManager().executePendingTransactions();
                            tabFragments.put(tabMenuItem.tabId, tabFragment);
                        } else {
                            DebugLog.error(TAG, "TabMenu item click error: addTabFragment result is null");
                        }
                    }

                    if (tabFragment != null) {
                        tabFragment.initView(tabMenuItem.tabView);
                    }

                    showTab(tabMenuItem.tabId);
                }
            } catch (Exception e) {
                DebugLog.error(TAG, "tab menu item clickListener error: " + e.getMessage());
            }
        }

    };
}
