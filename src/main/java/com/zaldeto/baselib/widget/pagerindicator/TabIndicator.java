/*
 * Lays out a row of equal-width tabs that follow a ViewPager, with an optional bar under the
 * selected tab. setTitle inflates one view per title and replaces the children; page callbacks
 * then mark the selected tab and slide the bar, and tab clicks move the pager. The bar rect is
 * shared: onDraw sizes it only on the first valid draw or after rotation, while onPageScrolled and
 * onClick rewrite its left and right between those. setViewPager only stores the pager, so the
 * caller must also register this view as its page change listener.
 */
package com.zaldeto.baselib.widget.pagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.R;

import java.util.ArrayList;

/**
 * 导航栏
 */
public class TabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private LayoutParams tabLayoutParams;
    private ArrayList<View> tabViews;
    private ArrayList<TabTitle> titles;
    private Paint paint;
    private Rect scrollRect;
    /**
     * Fraction of a tab's width the bar covers; the rest is split evenly as margins on both sides.
     */
    private float scrollLength = 2 / 3f;
    private int lastOrientation = -1;
    /**
     * Width cached by updateScrollRect and reused by the scroll and click math.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Field initializers run after super(), so getResources() already works here.
     */
    private int indicatorHeight = getResources().getDimensionPixelOffset(R.dimen.dp_2);
    private ColorStateList titleColors;
    private int scrollColor;
    private float titleTextSize;
    private boolean hasScroll;


    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabIndicator);
            titleColors = ta.getColorStateList(R.styleable.TabIndicator_tabTitleTextColor);
            scrollColor = ta.getColor(R.styleable.TabIndicator_tabScrollColor, getResources()
                    .getColor(R.color.baselib_globe_theme_red));
            titleTextSize = ta.getDimensionPixelSize(R.styleable.TabIndicator_tabTitleTextSize, 0);
            hasScroll = ta.getBoolean(R.styleable.TabIndicator_hasTabScroll, false);
            scrollLength = ta.getFloat(R.styleable.TabIndicator_tabScrollLength, 2 / 3f);
            ta.recycle();
        }
        initTabs();
    }

    public TabIndicator(Context context) {
        this(context, null);
    }

    private void initTabs() {
        setWillNotDraw(false);
        // Width 0 with weight 1 gives each tab an equal share of the row.
        tabLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        tabLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        paint = new Paint();
        paint.setColor(scrollColor);
    }

    /**
     * 设置指示器标题
     */
    public void setTitle(ArrayList<TabTitle> titles) {
        this.titles = titles;
        populateTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private void populateTabs() {
        tabViews = new ArrayList<>();
        if (titles != null && titles.size() > 0) {
            for (int i = 0; i < titles.size(); i++) {
                tabViews.add(createTabView(titles.get(i)));
            }
            // Old children are removed only when there are titles; a null or empty list leaves
            // them in place with tabViews empty.
            removeAllViews();
            for (int i = 0; i < tabViews.size(); i++) {
                addView(tabViews.get(i), tabLayoutParams);
            }
            tabViews.get(0).setSelected(true);
        }
        // Non-null placeholder so onDraw reaches updateScrollRect and the callbacks have a rect to
        // write into.
        scrollRect = new Rect(1, 1, 1, 1);
    }

    /**
     * 创建单个标签的视图
     */
    private View createTabView(TabTitle title) {
        // With no parent the layout root's own params are dropped; addView applies tabLayoutParams
        // instead.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tabhost_indicator, null);
        TextView indicator = (TextView) tabView.findViewById(R.id.tabhost_indicator);
        // A resource id above 0 wins over the string.
        if (title.titleResId > 0) {
            indicator.setText(title.titleResId);
        } else {
            indicator.setText(title.title);
        }
        if (titleColors != null) {
            indicator.setTextColor(titleColors);
        }
        if (titleTextSize > 0) {
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        // The icon sits above the text; an id of 0 sets none.
        indicator.setCompoundDrawablesWithIntrinsicBounds(0, title.iconResId, 0, 0);
        tabView.setOnClickListener(this);
        return tabView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasScroll && scrollRect != null) {
            updateScrollRect();
            canvas.drawRect(scrollRect, paint);
        }
    }

    private void updateScrollRect() {
        int currentOrientation = getResources().getConfiguration().orientation;
        // Otherwise the rect last written by the scroll or click callbacks is kept.
        if (lastHeight == 0 || lastOrientation != currentOrientation) {
            if (titles != null && viewPager != null) {
                lastOrientation = currentOrientation;
                lastWidth = getWidth();
                lastHeight = getHeight();
                scrollRect = new Rect(0, lastHeight - indicatorHeight, 0, lastHeight);
                // Example: width 900, three titles and scrollLength 2/3 give 300-wide tabs and a
                // margin of 300 / 2 / 3 = 50, so item 1 puts left at 300 + 50 = 350; the first
                // term uses int division.
                scrollRect.left = (int) (viewPager.getCurrentItem() * lastWidth / titles.size() + (double) (lastWidth *
                        (1 - scrollLength)) / 2 / titles.size());
                // Continuing: right = 350 + 300 - 100 = 550, a 200-pixel bar centred in the tab.
                scrollRect.right = scrollRect.left + lastWidth / titles.size() - (int) (lastWidth * (1 - scrollLength) /
                        titles.size());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (hasScroll) {
            // Between pages the bar follows the offset: width 900, three titles, position 0 and
            // offset 0.5 give left 0 + 150 + 50 = 200 and right 400.
            scrollRect.left = (int) (lastWidth * position / titles.size() +
                    lastWidth * positionOffset / titles.size() + (double) (lastWidth * (1 - scrollLength)) / 2 / titles.size());
            scrollRect.right = scrollRect.left + lastWidth / titles.size() - (int) (lastWidth * (1 - scrollLength) /
                    titles.size());
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the tab at position stays selected; its reminder point is then hidden.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
        setPointVisible(position, false);
    }

    @Override
    public void onClick(View v) {
        if (tabViews.contains(v) && viewPager != null) {
            // Clicking the current tab leaves the pager alone but still re-places the bar.
            if (!tabViews.get(viewPager.getCurrentItem()).equals(v)) {
                viewPager.setCurrentItem(tabViews.indexOf(v), true);
            }
            if (hasScroll) {
                scrollRect.left = (int) (viewPager.getCurrentItem() * lastWidth / titles.size() + (double)
                        (lastWidth * (1 - scrollLength)) / 2 /
                        titles.size());
                scrollRect.right =
                        scrollRect.left + lastWidth / titles.size() - (int) (lastWidth * (1 - scrollLength) / titles.size());
                invalidate();
            }
        }
    }

    /**
     * 设置提醒点是否显示
     */
    public void setPointVisible(int index, boolean visible) {
        // Indexes at or past the tab count are ignored; every tab layout needs an ImageView with
        // this id.
        if (index < tabViews.size()) {
            ImageView point = (ImageView) tabViews.get(index).findViewById(R.id.point_indicator);
            if (point.getVisibility() == View.VISIBLE && !visible) {
            }
            point.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static class TabTitle {
        int titleResId;
        String title;
        int iconResId;

        public TabTitle(int titleResId, int iconResId) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
        }

        public TabTitle(String title, int iconResId) {
            this.title = title;
            this.iconResId = iconResId;
        }
    }
}
