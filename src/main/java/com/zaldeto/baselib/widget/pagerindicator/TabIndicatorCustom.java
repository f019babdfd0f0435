/*
 * Shows a row of equal-width tabs for a ViewPager, each with a title, subtitle and optional top
 * icon, plus an optional bar under the current tab. setTitle rebuilds the tab views;
 * onPageSelected marks the chosen tab and hides its reminder point, onPageScrolled slides the bar
 * with the drag, and a tab click moves the pager. The bar rect exists from construction and is
 * resized in onDraw only on the first valid draw or after rotation. setViewPager only stores the
 * pager, so the caller must also register this view as its page change listener.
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
 * 自定义导航栏，每个标签带副标题
 */
public class TabIndicatorCustom extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private LayoutParams tabLayoutParams;
    private ArrayList<View> tabViews;
    private ArrayList<CustomTabTitle> titles;
    private Paint paint;
    private Rect scrollRect;
    /**
     * Fraction of each tab's width the bar spans; 1 - scrollLength becomes equal side margins.
     */
    private float scrollLength = 2 / 3f;
    private int lastOrientation = -1;
    /**
     * Width cached in updateScrollRect; onPageScrolled and onClick reuse it rather than calling
     * getWidth().
     */
    private int lastWidth;
    private int lastHeight;
    private int indicatorHeight = getResources().getDimensionPixelOffset(R.dimen.dp_2);
    private ColorStateList titleColors;
    private int scrollColor;
    private float titleTextSize;
    private boolean hasScroll;


    public TabIndicatorCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Reads the same styleable as the plain indicator, so both accept identical XML
            // attributes.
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

    public TabIndicatorCustom(Context context) {
        this(context, null);
    }

    private void initTabs() {
        setWillNotDraw(false);
        // Zero width with weight 1 splits the row into equal tabs.
        tabLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        tabLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        paint = new Paint();
        paint.setColor(scrollColor);
        // Created here once so the rect is never null; updateScrollRect later replaces it with
        // real bounds.
        scrollRect = new Rect(1, 1, 1, 1);
    }

    /**
     * 设置指示器标题
     */
    public void setTitle(ArrayList<CustomTabTitle> titles) {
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
            // All new views exist before the old ones are removed; with no titles the old children
            // remain and tabViews is empty.
            removeAllViews();
            for (int i = 0; i < tabViews.size(); i++) {
                addView(tabViews.get(i), tabLayoutParams);
            }
            tabViews.get(0).setSelected(true);
        }
    }

    /**
     * 创建单个标签的视图
     */
    private View createTabView(CustomTabTitle title) {
        // Inflated with no parent, so the tabLayoutParams passed to addView take effect.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tabhost_indicator_custom, null);
        TextView indicator = (TextView) tabView.findViewById(R.id.tabhost_indicator);
        TextView subIndicator = (TextView) tabView.findViewById(R.id.sub_tabhost_indicator);
        // Resource ids above 0 take priority; otherwise the string is shown, which is null for
        // titles built from resource ids.
        if (title.titleResId > 0) {
            indicator.setText(title.titleResId);
        } else {
            indicator.setText(title.title);
        }
        if (title.subtitleResId > 0) {
            subIndicator.setText(title.subtitleResId);
        } else {
            subIndicator.setText(title.subtitle);
        }

        // Color and size apply to title and subtitle alike; a size of 0 means the attribute was
        // not set.
        if (titleColors != null) {
            indicator.setTextColor(titleColors);
            subIndicator.setTextColor(titleColors);
        }
        if (titleTextSize > 0) {
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            subIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        // Only the main title carries the icon, above its text; 0 sets none.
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
        // Recomputes on the first draw (lastHeight 0) or on rotation; otherwise the rect from the
        // last callback is drawn.
        if (lastHeight == 0 || lastOrientation != currentOrientation) {
            if (titles != null && viewPager != null) {
                lastOrientation = currentOrientation;
                lastWidth = getWidth();
                lastHeight = getHeight();
                scrollRect = new Rect(0, lastHeight - indicatorHeight, 0, lastHeight);
                // With width 600, two titles and scrollLength 2/3: tabs are 300 wide and the
                // margin is 200 / 2 / 2 = 50, so item 1 gives left = 600 / 2 + 50 = 350.
                scrollRect.left = (int) (viewPager.getCurrentItem() * lastWidth / titles.size() + (double) (lastWidth *
                        (1 - scrollLength)) / 2 / titles.size());
                // right = 350 + 300 - 100 = 550, so the bar spans 200 of the tab's 300 pixels,
                // centred.
                scrollRect.right = scrollRect.left + lastWidth / titles.size() - (int) (lastWidth * (1 - scrollLength) /
                        titles.size());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (hasScroll) {
            // Between pages: position 1 with offset 0.25 and the same numbers gives 300 + 75 + 50
            // = 425 for left and 625 for right.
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
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
        setPointVisible(position, false);
    }

    @Override
    public void onClick(View v) {
        if (tabViews.contains(v) && viewPager != null) {
            if (!tabViews.get(viewPager.getCurrentItem()).equals(v)) {
                viewPager.setCurrentItem(tabViews.indexOf(v), true);
            }
            if (hasScroll) {
                // Uses the updated current item, so the bar lands directly under the clicked tab.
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
        // Indexes at or past the tab count do nothing; each tab layout must contain an ImageView
        // with this id.
        if (index < tabViews.size()) {
            ImageView point = (ImageView) tabViews.get(index).findViewById(R.id.point_indicator);
            if (point.getVisibility() == View.VISIBLE && !visible) {
            }
            point.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 带副标题的标签标题
     */
    public static class CustomTabTitle {
        /**
         * Filled by one constructor or the other, ids for the resource form and strings for the
         * text form; createTabView reads them directly.
         */
        int titleResId;
        int subtitleResId;
        int iconResId;
        String title;
        String subtitle;

        public CustomTabTitle(int titleResId, int iconResId, int subtitleResId) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.subtitleResId = subtitleResId;
        }

        public CustomTabTitle(String title, int iconResId, String subtitle) {
            this.title = title;
            this.iconResId = iconResId;
            this.subtitle = subtitle;
        }
    }
}
