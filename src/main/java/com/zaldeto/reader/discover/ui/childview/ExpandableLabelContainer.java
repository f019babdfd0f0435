/*
 * Builds one LabelView per CategoryTag and flows them left to right into rows. While collapsed it
 * shows at most MAX_ROWS rows ending in a down arrow; once expanded it shows every row, with an up
 * arrow at the end. Children are not kept between passes. Each onMeasure removes all views and
 * recreates the labels and the arrow from tags, expanded and selectedIndex, so those three fields
 * hold the real state. onLayout then regroups the measured children with the same width test and
 * places them, pushing a trailing arrow to the right edge. Clicking the arrow flips expanded and
 * requests layout, and clicking a label records selectedIndex and reports the tag position to the
 * listener.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.reader.R;
import com.zaldeto.reader.discover.mapping.discover.CategoryTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义可以展开和收缩的标签容器
 */
public class ExpandableLabelContainer extends ViewGroup {
    private static final String TAG="ExpandableLabelContainer";
    // 点击监听
    private ContainerClickListener listener = null;
    // 上下文对象
    private Context context = null;
    // 所有的控件
    private List<List<View>> rows = new ArrayList<>();
    // 每行的高度
    private List<Integer> rowHeights = new ArrayList<>();
    // 是否已经展开
    private boolean expanded = false;
    /**
     * Rows shown while collapsed; a label that would open a third row is replaced by the down
     * arrow.
     */
    private static final int MAX_ROWS = 2;
    // list of labels
    private ArrayList<CategoryTag> tags = null;
    // selected item index
    private int selectedIndex = -1;

    public ExpandableLabelContainer(Context context) {
        this(context, null);
    }

    public ExpandableLabelContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLabelContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Labels and arrows set their own LinearLayout params, which extend MarginLayoutParams, so the
     * margin casts in onMeasure and onLayout hold for the children this class creates.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no tags the size stays what View.onMeasure set, and any existing children are left
        // in place.
        if (tags == null || tags.size() == 0) {
            return;
        }
        // Children are recreated on every measure pass, so any reference to an earlier label view
        // goes stale after each requestLayout.
        removeAllViews();
        int currentLineWidth = 0;
        int lines = 1;
        int resultWidth = 0;
        int resultHeight = 0;
        int currentLineHeight = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int parentWidthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        for(int i=0; i<tags.size(); i++) {
            LabelView child = createLabel(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            addView(child);
            // A label that does not fit in the remaining width starts a new row; each width here
            // includes the child's left and right margins.
            if (currentLineWidth + childWidth > width) {
                // 换行
                lines++;
                // Collapsed and about to open row three: the overflowing label is dropped and the
                // arrow is appended to row two, then the loop stops, so later tags are never
                // added.
                if (!this.expanded && lines > MAX_ROWS) {
                    // 从布局文件中去除刚刚加入的标签
                    removeView(child);
                    // 收缩并且行数>2，则在末尾显示展开箭头
                    ImageView toggle = createToggleIcon(R.mipmap.tab_icon_down_gray);
                    measureChild(toggle, widthMeasureSpec, heightMeasureSpec);
                    MarginLayoutParams toggleParams = (MarginLayoutParams) toggle.getLayoutParams();
                    int toggleWidth = toggle.getMeasuredWidth() + toggleParams.leftMargin + toggleParams.rightMargin;
                    // 移除末尾的标签，直到能放下箭头
                    while (currentLineWidth + toggleWidth > width) {
                        View last = getChildAt(getChildCount() - 1);
                        measureChild(last, widthMeasureSpec, heightMeasureSpec);
                        MarginLayoutParams lastParams = (MarginLayoutParams) last.getLayoutParams();
                        currentLineWidth -= last.getMeasuredWidth() + lastParams.leftMargin + lastParams.rightMargin;
                        removeView(last);
                    }
                    addView(toggle);
                    // Row two's width now includes the arrow; its height is added here because the
                    // break skips the final accumulation below.
                    resultWidth = Math.max(resultWidth, currentLineWidth + toggleWidth);
                    resultHeight += currentLineHeight;
                    break;
                }
                // Closes the finished row: its width competes for the widest row and its height
                // joins the total before the new row starts with this label.
                resultWidth = Math.max(resultWidth, currentLineWidth);
                resultHeight += currentLineHeight;
                currentLineHeight = childHeight;
                currentLineWidth = childWidth;
            } else {
                currentLineWidth += childWidth;
                currentLineHeight = Math.max(currentLineHeight, childHeight);
            }
            // The last row is still open after the loop, so its width and height are folded in
            // here, once.
            if (i == tags.size()-1) {
                // 展开并且i == list.size()-1，则添加收缩箭头
                if (expanded && lines > MAX_ROWS) {
                    ImageView toggle = createToggleIcon(R.mipmap.tab_icon_up_gray);
                    measureChild(toggle, widthMeasureSpec,heightMeasureSpec);
                    MarginLayoutParams toggleParams = (MarginLayoutParams) toggle.getLayoutParams();
                    childWidth = toggle.getMeasuredWidth() + toggleParams.leftMargin + toggleParams.rightMargin;
                    childHeight = toggle.getMeasuredHeight() + toggleParams.topMargin + toggleParams.bottomMargin;
                    addView(toggle);
                    // The arrow wraps like a label when it does not fit on the last row.
                    if (currentLineWidth + childWidth > width) {
                        // 换行
                        resultWidth = Math.max(resultWidth, currentLineWidth);
                        resultHeight += currentLineHeight;
                        currentLineHeight = childHeight;
                        currentLineWidth = childWidth;
                    } else {// 不换行
                        currentLineWidth += childWidth;
                        currentLineHeight = Math.max(currentLineHeight, childHeight);
                    }
                }
                resultWidth = Math.max(resultWidth, currentLineWidth);
                resultHeight += currentLineHeight;
            }
        }
        // EXACTLY modes take the parent's size; otherwise the widest row and the sum of row
        // heights are used.
        setMeasuredDimension((parentWidthSpecMode == MeasureSpec.EXACTLY) ? width : resultWidth,
                (parentHeightSpecMode == MeasureSpec.EXACTLY) ? height : resultHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are rebuilt from scratch each layout from the measured children, using the final
        // width rather than the measure spec.
        rows.clear();
        rowHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> row = new ArrayList<>();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, so rows match what was measured; a row's height is its
            // tallest child including vertical margins.
            if (childWidth + params.leftMargin + params.rightMargin + lineWidth > width) {
                rowHeights.add(lineHeight);
                rows.add(row);
                lineWidth = 0;
                row = new ArrayList<>();
            }
            lineWidth += childWidth + params.leftMargin + params.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + params.topMargin + params.bottomMargin);
            row.add(child);
        }
        rowHeights.add(lineHeight);
        rows.add(row);
        int left = 0;
        int top = 0;
        // 行数
        int rowCount = rows.size();
        // 遍历将我们的子view设置到屏幕上
        for (int i = 0; i < rowCount; i++) {
            row = rows.get(i);
            lineHeight = rowHeights.get(i);
            left = 0;
            // 某一行
            for (int j = 0; j < row.size(); j++) {
                View child = row.get(j);
                // GONE children keep their place in the row list but get no position and do not
                // advance left.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                // 最后一行，一定要在最后，收缩/展开按钮才会在最后方，
                // 如果有的话
                if (i == rowCount-1 && j == row.size()-1 && child instanceof ImageView) {
                    lc = width - (child.getMeasuredWidth() + lp.rightMargin);
                    rc = lc + child.getMeasuredWidth();
                }
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }
            top += lineHeight;
        }
    }

    /**
     * 设置标签数据并初始化控件。
     */
    public void setTags(List<CategoryTag> tags) {
        // Null or empty input is ignored, and the previous tags stay shown.
        if (tags == null || tags.size() == 0) {
            return;
        }
        // An ArrayList argument is kept as is; any other List type is copied into an ArrayList.
        this.tags = (tags instanceof ArrayList) ? (ArrayList<CategoryTag>) tags : new ArrayList<>(tags);
        // A new tag list always starts collapsed with nothing selected; requestLayout makes
        // onMeasure rebuild the labels from it.
        expanded = false;
        selectedIndex = -1;
        requestLayout();
    }

    /**
     * Clear current selected status.
     */
    public void clearSelection() {
        // Unchecks only LabelView children, skipping the arrow; with selectedIndex at -1 the next
        // rebuild also creates every label unchecked.
        int count = getChildCount();
        View child = null;
        for (int i=0; i<count; i++) {
            child = getChildAt(i);
            if (child instanceof LabelView) {
                ((LabelView) child).setUnchecked();
            }
        }
        selectedIndex = -1;
    }

    public void setOnLabelClickListener(ContainerClickListener listener) {
        this.listener = listener;
    }

    /**
     * position indexes tags and is captured by the click handler, so each label reports the index
     * it was built for.
     */
    private LabelView createLabel(final int position) {
        final LabelView tv = new LabelView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelOffset(R.dimen.dp_24));
        int pad = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        int margin = getResources().getDimensionPixelOffset(R.dimen.dp_6);
        // Left margin dp_6 separates labels and top margin dp_10 separates rows; there is no right
        // or bottom margin.
        lp.setMargins(margin, pad, 0, 0);
        tv.setLayoutParams(lp);
        tv.setPadding(pad, 0, pad, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setText(tags.get(position).tagName);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Restores the checked look for the selected tag, because labels are recreated on every
        // measure pass.
        if (selectedIndex == position) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.red_FFE4493D));
            tv.setBackgroundResource(R.drawable.shape_filter_book_item_bg_checked);
        } else {
            tv.setTextColor(ContextCompat.getColor(context, R.color.discover_category_unchecked_color));
            tv.setBackgroundResource(R.drawable.shape_filter_book_item_bg_unchecked);
        }
        tv.setOnClickLabelListener(new LabelView.LabelClickListener() {
            @Override
            public void onLabelClick(View parent, int state) {
                // Clearing first leaves only this label checked among the current children; the
                // state passed on comes from LabelView, which is always checked after its own
                // click.
                clearSelection();
                tv.setChecked();
                selectedIndex = position;
                if (ExpandableLabelContainer.this.listener != null) {
                    ExpandableLabelContainer.this.listener.onLabelClick(parent, state, position);
                }
            }
        });
        return tv;
    }

    private ImageView createToggleIcon(int resId) {
        ImageView img = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.dp_50),
                getResources().getDimensionPixelOffset(R.dimen.dp_24));
        int pad = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        int margin = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        // Fixed dp_50 by dp_24 box with dp_10 top and right margins; the right margin is also what
        // onLayout subtracts when pinning the arrow to the edge.
        lp.setMargins(0, pad, margin, 0);
        img.setLayoutParams(lp);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img.setImageResource(resId);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping expanded and requesting layout makes onMeasure rebuild with or without
                // the hidden rows and with the matching arrow.
                expanded = !expanded;
                requestLayout();
            }
        });
        return img;
    }

    /**
     * position is the index of the clicked tag in the list passed to setTags.
     */
    public interface ContainerClickListener {
        void onLabelClick(View parent, int state, int position);
    }
}
