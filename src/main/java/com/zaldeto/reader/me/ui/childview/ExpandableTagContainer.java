/*
 * Lays out text tags as wrapping rows of bordered chips, optionally led by an add button, and
 * folds them to two rows with a toggle text. setTags stores the strings and tagCount and requests
 * layout. onMeasure then discards every child and rebuilds the chips from tags, wrapping them by
 * the available width; when collapsed it cuts the list where a third row would begin and appends
 * the expand toggle, and when expanded past two rows it appends the collapse toggle after the last
 * tag. onLayout splits those children into rows again, places them, and pins a trailing toggle to
 * the right edge; tapping the toggle flips expanded and repeats the cycle.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.discover.ui.childview.LabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以展开折叠的ViewGroup
 */
public class ExpandableTagContainer extends ViewGroup {

    /**
     * Only createAddButton invokes this, always with position 0 and row 0, since tag chips are
     * made not clickable.
     */
    public interface OnTagClickListener {
        void onTagClick(View view, int position, int row);
    }

    private static final String TAG = "ExpandableTagContainer";
    /**
     * Palette cycled by tag index in createTagView; the same entry colours both a chip's border
     * and its text.
     */
    private String[] TAG_COLORS = {"#F7A27D", "#88BBEE", "#987BE4", "#9BD19A", "#8593A8", "#E15B7A"};

    private Context context = null;

    private OnTagClickListener onTagClickListener = null;

    //标签的总数量
    private int tagCount = 0;
    /**
     * Rows shown while collapsed; the expand toggle is placed at the end of the last of these
     * rows.
     */
    private static final int MAX_ROWS = 2;
    // Store all the views which contained in the each line
    private List<List<View>> rows = new ArrayList<>();
    //contains the height of each line
    private List<Integer> rowHeights = new ArrayList<>();
    //Existence means that already expanded before
    private boolean expanded = false;
    /**
     * The same list object passed to setTags, cast rather than copied; createTagView reads it on
     * every measure pass.
     */
    private ArrayList<String> tags = null;
    //标签列表中当前选中的position
    private int selectedPosition = -1;

    //是否加入添加标签的按钮
    private boolean addTagEnabled = true;

    public ExpandableTagContainer(Context context) {
        this(context, null);
    }

    public ExpandableTagContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTagContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    /**
     * Used only for children added without params; the chips and toggles built here always carry
     * LinearLayout params, whose margins onMeasure and onLayout read through MarginLayoutParams
     * casts.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Called first so a measured size exists even when the early return below skips the tag
        // work.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //tags is null
        if (tags == null || tags.size() == 0) {
            // With no tags yet, whatever children an earlier pass left stay in place.
            return;
        }
        // Children are rebuilt from tags on every measure pass, so views, listeners and state set
        // on them before are discarded; onLayout works on exactly the children this pass leaves
        // behind.
        removeAllViews();

        // measuredWidth、measuredHeight
        int measuredWidth = 0;
        int measuredHeight = 0;

        // 获取当前ViewGroup的实际大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Measure the width and height specification for the current view
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // Record the width and height of each line
        int lineWidth = 0;
        int lineHeight = 0;

        // Count of rows started so far; it rises each time a chip does not fit on the current row.
        int line = 1;
        // tagCount includes the add button when enabled, so index 0 may be that button rather than
        // tags.get(0).
        for (int i = 0; i < tagCount; i++) {
            TagView child = createTagView(i);

            //measure sub view
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // child marginParams
            ExpandableTagContainer.MarginLayoutParams marginParams = (ExpandableTagContainer.MarginLayoutParams) child.getLayoutParams();
            // 子View占用的宽度
            int childWidth = child.getMeasuredWidth() + marginParams.leftMargin + marginParams.rightMargin;
            // 子View占用的高度
            int childHeight = child.getMeasuredHeight() + marginParams.topMargin + marginParams.bottomMargin;

            // Added before the wrap check so that, in the collapse case below, this chip is the
            // last child and can simply be removed again.
            addView(child);

            // 换行
            if (lineWidth + childWidth > sizeWidth) {
                line++;

                // Collapsed and a third row would start: this chip is dropped and the expand
                // toggle goes at the end of the second row instead.
                if (!expanded && line > MAX_ROWS) {


                    removeView(child);

                    View collapseView = createExtendView("展开");
                    measureChild(collapseView, widthMeasureSpec, heightMeasureSpec);

                    marginParams = (ExpandableTagContainer.MarginLayoutParams) collapseView.getLayoutParams();
                    // 子View占用的宽度
                    childWidth = collapseView.getMeasuredWidth() + marginParams.leftMargin + marginParams.rightMargin;

                    // 如收起的空间不足,则遍历移除之前的View,直到空间足够
                    while (lineWidth + childWidth > sizeWidth) {
                        // Children are taken from the end, which are the chips of the current row.
                        View childViewIndex = getChildAt(getChildCount() - 1);
                        // Measured again to read its width, the same margin-inclusive figure that
                        // was added to lineWidth.
                        measureChild(childViewIndex, widthMeasureSpec, heightMeasureSpec);
                        marginParams = (ExpandableTagContainer.MarginLayoutParams) childViewIndex.getLayoutParams();
                        // 子View占用的宽度
                        int childWidthView = childViewIndex.getMeasuredWidth() + marginParams.leftMargin + marginParams.rightMargin;
                        lineWidth = lineWidth - childWidthView;
                        removeView(childViewIndex);
                    }
                    addView(collapseView);
                    // The toggle ends the current row, so width and height are finished here; the
                    // break also skips the last-tag bookkeeping below.
                    measuredWidth = Math.max(measuredWidth, lineWidth + childWidth);
                    measuredHeight += lineHeight;
                    break;
                } else {
                    // Closes the previous row: its width and height go into the totals, and the
                    // chip that did not fit opens the new row.
                    measuredWidth = Math.max(measuredWidth, lineWidth);
                    // 叠加当前高度
                    measuredHeight += lineHeight;
                    // 开启记录下一行的高度
                    lineHeight = childHeight;
                    // 开启记录下一行的宽度
                    lineWidth = childWidth;
                }

            } else {
                // 叠加行宽
                lineWidth += childWidth;
                // 得到当前行最大的高度
                lineHeight = Math.max(lineHeight, childHeight);
            }

            //添加展开View(如果展开的话)
            if (i == tagCount - 1) {
                // Reached only after the last tag, and only when expanded with more than MAX_ROWS
                // rows; the collapse toggle is then measured and wrapped like one more chip.
                if (expanded && line > MAX_ROWS) {
                    View collapseView = createExtendView("收起");
                    measureChild(collapseView, widthMeasureSpec, heightMeasureSpec);

                    marginParams = (ExpandableTagContainer.MarginLayoutParams) collapseView.getLayoutParams();
                    // 子View占用的宽度
                    int collapseWidth = collapseView.getMeasuredWidth() + marginParams.leftMargin + marginParams.rightMargin;
                    // 子View占用的高度
                    int collapseHeight = collapseView.getMeasuredHeight() + marginParams.topMargin + marginParams.bottomMargin;
                    addView(collapseView);

                    // 换行
                    if (lineWidth + collapseWidth > sizeWidth) {
                        measuredWidth = Math.max(measuredWidth, lineWidth);
                        // 叠加当前高度
                        measuredHeight += lineHeight;
                        // 开启记录下一行的高度
                        lineHeight = collapseHeight;
                        // 开启记录下一行的宽度
                        lineWidth = collapseWidth;

                    } else {
                        // 叠加行宽
                        lineWidth += collapseWidth;
                        // 得到当前行最大的高度
                        lineHeight = Math.max(lineHeight, collapseHeight);
                    }
                }
                // 确定ViewGroup的宽度和高度
                measuredWidth = Math.max(measuredWidth, lineWidth);
                // 叠加当前高度
                measuredHeight += lineHeight;
            }
        }
        // An EXACTLY spec keeps the parent's size; otherwise the summed rows are used, e.g. two
        // rows each 90 px tall give 180 however many tags were cut off.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : measuredWidth,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : measuredHeight);
    }

    /*
    *  无模式写死
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Empty the cache and reassemble
        rows.clear();
        // Rows are derived again from the children onMeasure left, using the same margin-inclusive
        // width test against the container width.
        rowHeights.clear();

        // Width of current ViewGroup
        int width = getWidth();

        // Record the width and the maximum height of the lines
        int lineWidth = 0;
        int lineHeight = 0;

        // Assembly of each line of View
        List<View> lineViews = new ArrayList<>();
        int cCount = getChildCount();

        // Traverse through all Views of the current ViewGroup
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);

            // marginLayoutParams
            ExpandableTagContainer.MarginLayoutParams lp = (ExpandableTagContainer.MarginLayoutParams) child.getLayoutParams();

            // Widths without margins; the margins are added in the wrap test and in the running
            // width.
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Whether it needs to be wrapped
            if (childWidth + lp.leftMargin + lp.rightMargin +
                    lineWidth > width) {
                // Record the maximum height so far
                rowHeights.add(lineHeight);
                // Store the finished row
                rows.add(lineViews);
                // Record a new row of width containing sub-View
                lineWidth = 0;
                //  newLine
                lineViews = new ArrayList<View>();
            }
            // 叠加行宽
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            // 得到当前最大的高度
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            // Add the view to the current line
            lineViews.add(child);
        }
        // Records the height of the last line
        rowHeights.add(lineHeight);
        // The row still being filled when the loop ends is stored here, so rows always holds at
        // least one list afterwards.
        rows.add(lineViews);

        // the left and top coordinate of child element
        int left = 0;
        int top = 0;
        // Gets the number of rows on
        int rowsCount = rows.size();

        // Loop through the list that records all lines of View
        for (int i = 0; i < rowsCount; i++) {
            // Each row of View
            lineViews = rows.get(i);
            // Height of the current line
            lineHeight = rowHeights.get(i);
            // ViewGroup， The number of Views included in a row
            int lineViewCont = lineViews.size();
            // Traverse through the List and set the corresponding layout position for the View
            left = 0;
            // Each row restarts at x = 0 and lays its children left to right.
            for (int j = 0; j < lineViewCont; j++) {
                // current View
                View child = lineViews.get(j);
                // A GONE child is skipped without advancing left, so the next child takes its
                // place.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                // Child bounds from the values measured in onMeasure
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                // the expand/collapse view at the very end is aligned to the right edge
                if (i == rowsCount - 1 && j == lineViewCont - 1) {
                    // Only a TextView tagged "extend" at the very end is moved; e.g. width 1080
                    // and a toggle 60 wide with right margin 30 give lc = 990 and rc = 1050, flush
                    // right with its margin.
                    if (child instanceof TextView && child.getTag() != null && child.getTag().equals("extend")) {
                        lc = width - (child.getMeasuredWidth() + lp.rightMargin);
                        rc = lc + child.getMeasuredWidth();
                    }
                }

                child.layout(lc, tc, rc, bc);
                // Advances by the full margin box, the same width the wrap test added for this
                // child.
                left += child.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;
            }
            // Rows stack by the recorded heights, with vertical spacing coming only from each
            // child's top margin.
            top += lineHeight;
        }

    }

    /**
     * Null or empty input is ignored and leaves the previous tags and toggle state unchanged; any
     * other list must be an ArrayList or the cast throws.
     */
    public void setTags(List<String> tags) {
        //0.tags is not null and size is not zero
        if (tags == null || tags.size() == 0) {
            return;
        }
        //1.assign tags; expanded = false; selectedPosition = -1
        this.tags = (ArrayList) tags;
        // New tags always start collapsed with nothing selected.
        expanded = false;
        selectedPosition = -1;

        //2.addTagEnabled is true :tagCount = tags.size() + 1;
        if (addTagEnabled) {
            // One extra slot for the add button, which createTagView puts at index 0.
            tagCount = this.tags.size() + 1;
        } else {
            tagCount = this.tags.size();
        }

        //3.requestLayout
        requestLayout();
    }

    /**
     * tagCount is fixed from this flag inside setTags while createTagView reads it live, so set it
     * before setTags to keep the two in step.
     */
    public void setIfNeedAddTag(boolean ifNeedAddTag) {
        this.addTagEnabled = ifNeedAddTag;
    }

    /**
     * Unchecks each child that is a LabelView; children of other types, such as the toggle, are
     * passed over.
     */
    public void clearLabelSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (!(view instanceof LabelView)) {
                continue;
            }
            LabelView labelView = (LabelView) view;
            labelView.setUnchecked();
        }
        selectedPosition = -1;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }


    /*
    *   添加标签
     */
    private TagView createAddButton() {
        // Grey chip with a plus icon and fixed text, given the same height, margins and padding as
        // tag chips so the row wrapping treats it alike.
        final TagView addView = new TagView(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DeviceUtils4.dipToPx(context, 22));
        lp.setMargins(DeviceUtils4.dipToPx(context, 10), DeviceUtils4.dipToPx(context, 10), 0, 0);
        addView.setLayoutParams(lp);
        addView.setGravity(Gravity.CENTER);
        addView.setMaxWidth(DeviceUtils4.dipToPx(context, 270));
        addView.setPadding(DeviceUtils4.dipToPx(context, 14), 0, DeviceUtils4.dipToPx(context, 14), 0);
        addView.setMaxLines(1);

        //设置+ 图标
        Drawable addIcon = getResources().getDrawable(R.mipmap.mine_space_add_tags);
        // setCompoundDrawables draws nothing without bounds, so they are set to the icon's own
        // minimum size.
        addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        addView.setCompoundDrawables(addIcon, null, null, null);
        addView.setCompoundDrawablePadding(DeviceUtils4.dipToPx(context, 1));
        addView.setText("添加");

        addView.setBackgroundColor(getResources().getColor(R.color.gray_F5F5F5));
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView.setTextColor(getResources().getColor(R.color.gray_FF626262));

        addView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, 0, 0);
                }

            }
        });
        return addView;
    }

    /*
     *  创建标签View
     */
    private TagView createTagView(int index) {
        TagView realView;
        //insert addButton
        if (index == 0 && addTagEnabled == true) {
            realView = createAddButton();
        } else {
            if (addTagEnabled == true)
                index = index - 1;
            GradientDrawable border = new GradientDrawable();
            // Colour picked by tag index modulo the six palette entries, e.g. tag index 7 uses
            // entry 1.
            border.setStroke(
                    DeviceUtils4.dipToPx(context, 1), Color.parseColor(TAG_COLORS[index % 6]));
            border.setShape(GradientDrawable.RECTANGLE);
            border.setColor(getResources().getColor(R.color.white));
            border.setCornerRadius(DeviceUtils4.dipToPx(context, 2));

            realView = new TagView(context);
            // Fixed 22dp height with 10dp left and top margins; these margins are what onMeasure
            // and onLayout add to each chip's size.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    DeviceUtils4.dipToPx(context, 22));
            lp.setMargins(DeviceUtils4.dipToPx(context, 10), DeviceUtils4.dipToPx(context, 10), 0, 0);
            realView.setLayoutParams(lp);
            // Caps a chip at 270dp wide on a single line.
            realView.setMaxWidth(DeviceUtils4.dipToPx(context, 270));
            realView.setPadding(DeviceUtils4.dipToPx(context, 14), 0, DeviceUtils4.dipToPx(context, 14), 0);
            realView.setGravity(Gravity.CENTER);
            realView.setMaxLines(1);
            realView.setText(tags.get(index));
            // Not clickable, so only the add button and the toggle respond to taps.
            realView.setClickable(false);
            realView.setBackground(border);
            realView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            realView.setTextColor(Color.parseColor(TAG_COLORS[index % 6]));
        }
        return realView;
    }

    /*
    *   展开 或 收起
    */
    private View createExtendView(String text) {
        TextView extendViewB = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        // Top and right margins only; onLayout uses the right margin when pinning the toggle to
        // the right edge.
        lp2.setMargins(0, margin, margin, 0);
        extendViewB.setLayoutParams(lp2);
        extendViewB.setText(text);
        extendViewB.setTextColor(getResources().getColor(R.color.yellow_FFA313));
        extendViewB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // This tag is how onLayout recognises the view as the toggle to right-align.
        extendViewB.setTag("extend");
        extendViewB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the flag and requesting layout makes onMeasure rebuild every child in
                // the other state.
                expanded = !expanded;
                requestLayout();
            }
        });
        return extendViewB;
    }
}
