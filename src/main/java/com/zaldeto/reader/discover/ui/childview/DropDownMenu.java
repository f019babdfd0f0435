/*
 * Provides a tab bar of drop-down filters over a content view. The constructor builds three fixed
 * children: the tab row, a thin underline and a frame. setup then fills the frame, in z-order,
 * with the content view, a dimming mask and a popup frame that holds one popup per tab. In the tab
 * row, tabs and dividers alternate, so tab k is child 2k, popup k belongs to it, and selectedIndex
 * stores that even child index, or -1 when no menu is open. setup must run before any tab is
 * clicked or a menu method is used; toggleMenu and closeMenu keep the icons, popups and mask in
 * step.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;

import java.util.List;

public class DropDownMenu extends LinearLayout {

    private int dividerColor = 0xffcccccc;
    private int selectedColor = 0xff890c85;
    private int tabTextColor = 0xff111111;
    /**
     * The XML size is read with getDimensionPixelSize and applied with COMPLEX_UNIT_PX, so this
     * default counts as 12 pixels, not 12 sp.
     */
    private int tabTextSize = 12;
    private int selectedIconResId;
    private int unselectedIconResId;

    private LinearLayout tabContainer;
    private FrameLayout contentContainer;
    private FrameLayout popupContainer;

    private View maskView;

    private int maskColor = 0x88888888;
    /**
     * Holds a tabContainer child index, not a tab number. The second tab is stored as 2.
     */
    private int selectedIndex = -1;
    private OnMenuClickListener menuClickListener;


    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);

        // The underline color is for the divider under the tab row and the divider color for the
        // dividers between tabs. Both default to dividerColor.
        int underlineColor = ta.getColor(R.styleable.DropDownMenu_ddaUnderlineColor, dividerColor);
        // The underline color is read first so that it falls back to the built-in dividerColor,
        // not to one overridden by XML.
        dividerColor = ta.getColor(R.styleable.DropDownMenu_ddbDividerColor, dividerColor);
        selectedColor = ta.getColor(R.styleable.DropDownMenu_ddcTextSelectedColor, selectedColor);
        tabTextColor = ta.getColor(R.styleable.DropDownMenu_dddTextUnselectedColor, tabTextColor);
        int backgroundColor = ta.getColor(R.styleable.DropDownMenu_ddeMenuBackgroundColor, Color.WHITE);
        maskColor = ta.getColor(R.styleable.DropDownMenu_ddfMaskColor, maskColor);

        tabTextSize = ta.getDimensionPixelSize(R.styleable.DropDownMenu_ddgMenuTextSize, tabTextSize);
        // Both icon ids default to 0 when not set in XML; addTab and toggleMenu load them through
        // getDrawable.
        selectedIconResId = ta.getResourceId(R.styleable.DropDownMenu_ddhMenuSelectedIcon, selectedIconResId);
        unselectedIconResId = ta.getResourceId(R.styleable.DropDownMenu_ddiMenuUnselectedIcon, unselectedIconResId);

        ta.recycle();


        //init tabContainer and add it to this view
        tabContainer = new LinearLayout(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tabContainer.setOrientation(HORIZONTAL);
        tabContainer.setBackgroundColor(backgroundColor);
        tabContainer.setLayoutParams(params);
        // Fixed indices put the tab row at 0, the underline at 1 and the content frame at 2.
        addView(tabContainer, 0);


        //init divider and add it to this view
        View divider = new View(getContext());

        divider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(0.5f)));
        divider.setBackgroundColor(underlineColor);
        addView(divider, 1);

        //init contentContainer and add it to this view
        contentContainer = new FrameLayout(context);
        contentContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentContainer, 2);

    }

    public void setup(@NonNull List<String> titles, @NonNull List<View> popupViews, @NonNull View contentView) {
        // One popup per title is needed because toggleMenu maps tab child index i to popup i / 2.
        if (titles.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        for (int i = 0; i < titles.size(); i++) {
            addTab(titles, i);
        }

        // Added first so that it stays under the mask and popups; the content view is always
        // visible and the mask only dims it.
        contentContainer.addView(contentView, 0);

        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(maskColor);
        // A tap on the dimmed area outside the popup closes the open menu.
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        contentContainer.addView(maskView, 1);
        maskView.setVisibility(GONE);


        popupContainer = new FrameLayout(getContext());
        // Hidden until a tab opens it. The popup views are added with their own visibility
        // unchanged, and toggleMenu hides every popup except the selected one.
        popupContainer.setVisibility(GONE);
        contentContainer.addView(popupContainer, 2);

        for (int i = 0; i < popupViews.size(); i++) {
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            popupContainer.addView(popupViews.get(i), i);
        }

    }


    /**
     * 添加tab
     */
    private void addTab(@NonNull List<String> titles, final int position) {


        final TextView tabItem = new TextView(getContext());
        tabItem.setSingleLine();
        // Titles longer than about five ems are cut off with an ellipsis at the end.
        tabItem.setMaxEms(5);
        tabItem.setEllipsize(TextUtils.TruncateAt.END);

        tabItem.setGravity(Gravity.CENTER);
        tabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tabItem.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabItem.setTextColor(tabTextColor);
        tabItem.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(unselectedIconResId), null);
        tabItem.setCompoundDrawablePadding(dpToPx(2));

        tabItem.setText(titles.get(position));
        tabItem.setPadding(dpToPx(0), dpToPx(12), dpToPx(0), dpToPx(12));

        final LinearLayout tab = new LinearLayout(getContext());
        // Zero width with weight 1 gives every tab an equal share of the row, however long its
        // title is.
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        tab.setGravity(Gravity.CENTER);
        tab.addView(tabItem);
        // The listener sits on the TextView but passes the wrapper tab to toggleMenu, because
        // toggleMenu compares its argument with tabContainer's direct children.
        tabItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(tab);
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick();
                }
            }
        });
        tabContainer.addView(tab);
        // 添加分割线
        if (position < titles.size() - 1) {
            //init divider and add it to tabContainer
            View divider = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(0.5f), LayoutParams.MATCH_PARENT);
            lp.setMargins(0, dpToPx(10), 0, dpToPx(10));
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(dividerColor);
            tabContainer.addView(divider);
        }
    }

    public void setTabText(String text) {
        // Renames only the open tab. Nothing changes when no menu is open.
        if (selectedIndex != -1) {
            TextView tabText = (TextView) ((LinearLayout) tabContainer.getChildAt(selectedIndex)).getChildAt(0);
            tabText.setText(text);
        }
    }

    /**
     * 更新指定tab
     *
     * @param position
     * @param text
     * @param color
     */
    public void updateTab(int position, String text, int color) {
        // position is a child index of tabContainer, so the third tab is 4. An odd index names a
        // divider, not a tab wrapper. The count check only guards against an index past the end.
        if (tabContainer != null && tabContainer.getChildCount() > position) {
            TextView tabText = (TextView) ((LinearLayout) tabContainer.getChildAt(position)).getChildAt(0);
            tabText.setText(text);
            ((TextView) ((LinearLayout) tabContainer.getChildAt(position)).getChildAt(0)).setTextColor(color);
        }
    }

    /**
     * 设置tab是否可点击
     */
    public void setTabClickable(boolean clickable) {
        // A step of 2 visits only tab wrappers and skips the dividers. The flag is set on each
        // inner TextView, which holds the click listener.
        for (int i = 0; i < tabContainer.getChildCount(); i += 2) {
            ((LinearLayout) tabContainer.getChildAt(i)).getChildAt(0).setClickable(clickable);
        }
    }

    /**
     * 关闭筛选菜单
     */
    public void closeMenu() {
        // Does nothing when no menu is open. Otherwise it restores the arrow, hides the popup
        // frame and the mask with their exit animations, and clears the selection. The hidden
        // frame still holds the individual popup's visibility, which toggleMenu resets next time.
        if (selectedIndex != -1) {
            ((TextView) ((LinearLayout) tabContainer.getChildAt(selectedIndex)).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(unselectedIconResId), null);
            popupContainer.setVisibility(View.GONE);
            popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
            maskView.setVisibility(GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
            selectedIndex = -1;
        }
    }

    public boolean isMenuOpen() {
        return selectedIndex != -1;
    }

    /**
     * 打开或关闭筛选菜单
     */
    private void toggleMenu(View v) {
        System.out.println(selectedIndex);
        // One pass over all tabs: the clicked tab is toggled, and every other tab gets the
        // unselected icon and has its popup hidden.
        for (int i = 0; i < tabContainer.getChildCount(); i = i + 2) {
            if (v == tabContainer.getChildAt(i)) {
                if (selectedIndex == i) {
                    closeMenu();
                } else {
                    // Opening from the closed state shows the frame and the mask with entry
                    // animations. Switching from one open tab to another only changes which popup
                    // child is visible, so nothing animates again.
                    if (selectedIndex == -1) {
                        popupContainer.setVisibility(View.VISIBLE);
                        popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
                        maskView.setVisibility(View.VISIBLE);
                        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
                        // i / 2 turns the tab's child index into its popup index; tab child 4
                        // shows popup 2.
                        popupContainer.getChildAt(i / 2).setVisibility(View.VISIBLE);
                    } else {
                        popupContainer.getChildAt(i / 2).setVisibility(View.VISIBLE);
                    }

                    selectedIndex = i;
                    ((TextView) ((LinearLayout) tabContainer.getChildAt(i)).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(selectedIconResId), null);
                }
            } else {
                ((TextView) ((LinearLayout) tabContainer.getChildAt(i)).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(unselectedIconResId), null);

                popupContainer.getChildAt(i / 2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * showPopup and hidePopup change only the popup frame. selectedIndex, the mask and the tab
     * icons stay as they are, so isMenuOpen still reports the earlier state.
     */
    public void showPopup() {
        popupContainer.setVisibility(VISIBLE);
    }

    public void hidePopup() {
        popupContainer.setVisibility(GONE);
    }

    /**
     * dp和px转换
     */
    public int dpToPx(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2, 0.5 dp becomes
        // 1.0 + 0.5 = 1.5, which gives 1 px. At density 3, 2 dp becomes 6.5, which gives 6 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * tab点击监听
     */
    public interface OnMenuClickListener {
        /**
         * 切换
         */
        void onMenuClick();
    }

    /**
     * The listener is called after toggleMenu, on each tab click, whether that click opens or
     * closes a menu.
     */
    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }
}
