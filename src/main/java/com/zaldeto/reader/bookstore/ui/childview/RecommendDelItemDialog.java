/*
 * Shows a popup anchored to a list item's delete button that either offers the item's tags as
 * two-column check boxes or, with no tags, a single "not interested" button. The constructor
 * stores the tags, the button's vertical position and the window height, then builds the views.
 * Later, onWindowFocusChanged moves the panel once its height has been measured, placing it above
 * or below the button. Check box changes write into checkedStates, one flag per tag, and refresh
 * the title and confirm text. A click on either button hands that same array to the
 * OnSelectionListener and closes the popup, and a press outside the panel closes it too.
 */
package com.zaldeto.reader.bookstore.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.mapping.BookTagBean;

import java.util.List;

/**
 * 书城-首页-推荐（推荐列表）-“不感兴趣或其他原因”弹窗（可多选）
 */
public class RecommendDelItemDialog extends Dialog implements View.OnClickListener {
    private final String logTag = "RecommendDelItemDialog";
    private LinearLayout contentLayout = null;
    private LinearLayout arrowUpLayout = null;
    private LinearLayout arrowDownLayout = null;
    private TextView affirmView = null;
    private TextView titleView = null;
    private RecyclerView labelList = null;
    private TextView noInterestedView = null;
    /**
     * Tags offered for selection; null or empty switches the dialog to the single "not interested"
     * button.
     */
    private List<BookTagBean> tags = null;
    /**
     * Vertical anchor of the popup; it is compared against windowHeight and used directly as a top
     * margin.
     */
    private float deleteBtnY = 0f;
    private int windowHeight = 0;
    /**
     * One flag per tag at the same index, shared with the row check boxes and passed to the
     * listener as-is; it stays null when there are no tags.
     */
    private boolean[] checkedStates = null;
    private OnSelectionListener listener = null;
    /**
     * Number of two-tag rows, which is also the adapter's item count.
     */
    private int rowCount = 0;
    private Context context = null;

    /** 构造函数（tags为空则"不感兴趣"） */
    public RecommendDelItemDialog(Context context, List<BookTagBean> tags, float deleteBtnY, int windowHeight) {
        super(context, R.style.RecommendDelItemDialogStyle);
        setContentView(R.layout.dialog_recommend_delete_item);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.tags = tags;
        this.deleteBtnY = deleteBtnY;
        this.windowHeight = windowHeight;
        // With a non-positive anchor or height it logs and returns before storing the context and
        // before initViews, so no view is found or given a click handler.
        if (deleteBtnY <= 0 || windowHeight <= 0) {
            DebugLog.error(logTag, "RecommendDelItemDialog create error: deleteBtnY:" + deleteBtnY +
                    ", windowHeight:" + windowHeight);
            return;
        }
        this.context = context;
        int tagSize = 0;
        // Sized to the tag list so tag i maps to checkedStates[i]; every flag starts unchecked.
        if (this.tags != null && this.tags.size() > 0) {
            tagSize = this.tags.size();
            checkedStates = new boolean[tagSize];
        }
        initViews();
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_dialog_layout);
        arrowUpLayout = (LinearLayout) findViewById(R.id.ll_arrow_up);
        arrowDownLayout = (LinearLayout) findViewById(R.id.ll_arrow_down);
        affirmView = (TextView) findViewById(R.id.tv_affirm);
        if (affirmView != null) affirmView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        noInterestedView = (TextView) findViewById(R.id.tv_no_interested);
        if (noInterestedView != null) noInterestedView.setOnClickListener(this);
        // Without tags only the "not interested" button is shown; the content panel, list and
        // title are left as inflated.
        if (tags == null || tags.size() == 0) {
            if (contentLayout != null) contentLayout.setVisibility(View.GONE);
            if (noInterestedView != null) noInterestedView.setVisibility(View.VISIBLE);
            return;
        }
        // 参数设置
        rowCount = (int) ((tags.size() * 1.0 / 2) + 0.5);
        LinearLayout.LayoutParams layoutParams = null;
        // Tags are non-empty here, so rowCount is at least 1 and one branch always creates
        // layoutParams before the side margins below are set.
        if (rowCount == 1) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DeviceUtils4.dipToPx(context, 40);
        }
        else if (rowCount == 2) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DeviceUtils4.dipToPx(context, 40);
        }
        else if (rowCount >= 3) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtils4.dipToPx(context, 130));
            layoutParams.bottomMargin = DeviceUtils4.dipToPx(context, 22);
        }
        layoutParams.leftMargin = DeviceUtils4.dipToPx(context, 17);
        layoutParams.rightMargin = DeviceUtils4.dipToPx(context, 17);
        labelList = (RecyclerView) findViewById(R.id.recyclerview_label);
        if (labelList != null) {
            labelList.setLayoutParams(layoutParams);
            labelList.setLayoutManager(new LinearLayoutManager(context));
            labelList.setAdapter(new LabelAdapter());
        }
        // Nothing is checked yet, so this sets the default title and the "not interested" confirm
        // text.
        updateButtons(checkedStates);
    }

    /**
     * Positions the panel only when focus arrives, because view heights are zero until layout has
     * run; a zero height returns and leaves the inflated position.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        if (tags != null && tags.size() > 0) {
            if (contentLayout == null) return;
            int dlgHeight = contentLayout.getHeight();
            if (dlgHeight <= 0) return;
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlParams.leftMargin = DeviceUtils4.dipToPx(context, 20);
            rlParams.rightMargin = DeviceUtils4.dipToPx(context, 20);
            boolean showAbove = true;
            // If the space below the anchor exceeds the panel height, the panel's top sits on the
            // anchor and the up arrow shows; otherwise its bottom sits on the anchor with the down
            // arrow. Example: windowHeight 1920, deleteBtnY 1500 and a height of 600 leave 420, so
            // topMargin becomes 1500 - 600 = 900.
            if ((windowHeight - deleteBtnY) > dlgHeight) {
                rlParams.topMargin = (int) deleteBtnY;
                showAbove = true;
            }
            else {
                rlParams.topMargin = (int) (deleteBtnY - dlgHeight);
                showAbove = false;
            }
            if (arrowUpLayout != null) arrowUpLayout.setVisibility(showAbove ? View.VISIBLE : View.GONE);
            if (arrowDownLayout != null) arrowDownLayout.setVisibility(showAbove ? View.GONE : View.VISIBLE);
            contentLayout.setLayoutParams(rlParams);
        }
        else {
            if (noInterestedView == null) return;
            // The lone button is a fixed 98x38dp box kept 28dp from the right edge and centred on
            // the anchor; with a 114px height and an anchor of 800, topMargin is 800 - 57 = 743.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    DeviceUtils4.dipToPx(context, 98), DeviceUtils4.dipToPx(context, 38));
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlParams.rightMargin = DeviceUtils4.dipToPx(context, 28);
            rlParams.topMargin = (int) (deleteBtnY - noInterestedView.getHeight() / 2);
            noInterestedView.setLayoutParams(rlParams);
        }
    }

    /**
     * Because show() stretches the window over the whole screen, no press falls outside the
     * window, so a press outside the visible panel (or the lone button) is tested here and
     * dismisses the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View targetView = (tags != null && tags.size() > 0) ? contentLayout : noInterestedView;
            if (targetView == null) return super.onTouchEvent(event);
            float targetLeft = targetView.getX(), targetTop = targetView.getY();
            int targetWidth = targetView.getWidth(), targetHeight = targetView.getHeight();
            // A negative position or an empty size means the target has not been laid out yet, so
            // no bounds test is done.
            if (targetLeft < 0 || targetTop < 0 || targetWidth <= 0 || targetHeight <= 0)
                return super.onTouchEvent(event);
            float x = event.getX(), y = event.getY();
            if (x < targetLeft || x > (targetLeft + targetWidth) || y < targetTop || y >
                    (targetTop + targetHeight)) dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Fills the screen from origin 0,0 so the anchor values passed in line up with the margins set
     * in onWindowFocusChanged.
     */
    @Override
    public void show() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        onWindowAttributesChanged(params);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.alpha = 1f;
        mWindow.setAttributes(params);
        super.show();
    }

    @Override
    public void onClick(View view) {
        // Without a listener any click just closes the dialog.
        if (listener == null) {
            dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.tv_affirm:
            case R.id.tv_no_interested:
                // Both buttons report the same live array, which is null in the no-tag case.
                listener.onSelectionConfirmed(checkedStates);
                break;
            default:
                break;
        }
        dismiss();
    }

    /** 按钮UI更新 */
    private void updateButtons(boolean[] checkedStates) {
        // With at least one checked tag, the title is formatted with the count and the confirm
        // text switches from "not interested" to the affirm label; with none, the defaults stay.
        String title = context.getString(R.string.tv_recommend_list_delete_item_dlg_title_default);
        String affirm = context.getString(R.string.btn_recommend_list_delete_item_dlg_no_interested);
        int selectCount = countChecked(checkedStates);
        if (selectCount > 0) {
            title = context.getString(R.string.tv_recommend_list_delete_item_dlg_title_checked, selectCount);
            affirm = context.getString(R.string.btn_recommend_list_delete_item_dlg_affirm);
        }
        if (titleView != null) titleView.setText(title);
        if (affirmView != null) affirmView.setText(affirm);
    }

    /** 统计选中（勾选）的标签数量 */
    private int countChecked(boolean[] checkedStates) {
        // Null or empty flags count as zero, which keeps the default texts in the no-tag case.
        if (checkedStates == null || checkedStates.length <= 0) return 0;
        int count = 0;
        for (boolean isChecked : checkedStates) if (isChecked) count++;
        return count;
    }

    /** 回调Callback接口 */
    public interface OnSelectionListener {
        /**
         * Receives the dialog's own checkedStates array, indexed like the tag list, or null when
         * no tags were given.
         */
        void onSelectionConfirmed(boolean[] checkedStates);
    }

    public void setListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    /** 适配器 */
    private class LabelAdapter extends RecyclerView.Adapter {
        /**
         * One item per row of two tags.
         */
        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createLabelHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLabels((LabelViewHolder) holder, position);
        }

        public LabelViewHolder createLabelHolder(ViewGroup parent, int viewType) {
            if (context == null) return null;
            LayoutInflater inflater = LayoutInflater.from(context);
            return new LabelViewHolder(inflater.inflate(R.layout.item_recommend_del_dlg_label, parent, false));
        }

        public void bindLabels(LabelViewHolder itemHolder, int position) {
            if (tags == null) return;
            int index = 0;
            // Row p shows tags 2p and 2p+1; with 5 tags, row 2 holds tag 4 on the left, and its
            // right index 5 is past the end.
            index = position * 2;
            final CheckBox leftBox = itemHolder.getLeftBox();
            if (leftBox != null) {
                // Hidden by default with INVISIBLE rather than GONE, so an unused slot still takes
                // its space in the row.
                leftBox.setVisibility(View.INVISIBLE);
                if (index < tags.size()) {
                    leftBox.setVisibility(View.VISIBLE);
                    leftBox.setText(tags.get(index).display);
                    // The old listener is removed first because a recycled holder still carries
                    // one bound to another index, and setChecked would otherwise write this tag's
                    // state into that index and refresh the buttons.
                    leftBox.setOnCheckedChangeListener(null);
                    leftBox.setChecked(checkedStates[index]);
                    leftBox.setTextColor(ContextCompat.getColor(context, checkedStates[index] ? R.color.global_theme_red : R.color.gray_626262));
                    final int checkedIndex = index;
                    leftBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Writes straight into the shared array, so the listener later sees
                            // every toggle; it then recolours the box and refreshes the title and
                            // confirm text.
                            checkedStates[checkedIndex] = isChecked;
                            if (isChecked) {
                                leftBox.setTextColor(ContextCompat.getColor(context, R.color.global_theme_red));
                            } else {
                                leftBox.setTextColor(ContextCompat.getColor(context, R.color.gray_626262));
                            }
                            updateButtons(checkedStates);
                        }
                    });
                }
            }
            index = position * 2 + 1;
            final CheckBox rightBox = itemHolder.getRightBox();
            if (rightBox != null) {
                // Same as the left box for the odd index; in the last row of an odd tag count this
                // box stays invisible.
                rightBox.setVisibility(View.INVISIBLE);
                if (index < tags.size()) {
                    rightBox.setVisibility(View.VISIBLE);
                    rightBox.setText(tags.get(index).display);
                    rightBox.setOnCheckedChangeListener(null);
                    rightBox.setChecked(checkedStates[index]);
                    rightBox.setTextColor(ContextCompat.getColor(context, checkedStates[index] ? R.color.global_theme_red : R.color.gray_626262));
                    final int checkedIndex = index;
                    rightBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            checkedStates[checkedIndex] = isChecked;
                            if (isChecked) {
                                rightBox.setTextColor(ContextCompat.getColor(context, R.color.global_theme_red));
                            } else {
                                rightBox.setTextColor(ContextCompat.getColor(context, R.color.gray_626262));
                            }
                            updateButtons(checkedStates);
                        }
                    });
                }
            }
            // RecyclerView条目margin（2行或以上时设置）
            if (getItemCount() >= 2) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (position < getItemCount() - 1) {
                    layoutParams.bottomMargin = DeviceUtils4.dipToPx(RecommendDelItemDialog.this.context, 15);
                }
                else {
                    layoutParams.bottomMargin = DeviceUtils4.dipToPx(RecommendDelItemDialog.this.context, 0);
                }
                itemHolder.itemView.setLayoutParams(layoutParams);
            }
        }

        /** 删除标签条目ViewHolder */
        class LabelViewHolder extends RecyclerView.ViewHolder {
            /**
             * Either box may be null if the item layout lacks its id; bindLabels skips a null box.
             */
            private CheckBox leftBox = null, rightBox = null;

            public LabelViewHolder(View itemView) {
                super(itemView);
                leftBox = (CheckBox) itemView.findViewById(R.id.cb_label1);
                rightBox = (CheckBox) itemView.findViewById(R.id.cb_label2);
            }

            public CheckBox getLeftBox() {
                return leftBox;
            }

            public CheckBox getRightBox() {
                return rightBox;
            }
        }
    }
}
