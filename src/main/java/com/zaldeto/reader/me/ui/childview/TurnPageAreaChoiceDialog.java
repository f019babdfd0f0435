/*
 * Lets the user pick which of two screen areas turns the page, on a bottom sheet with a wheel,
 * confirm and cancel. The wheel selection is kept in touchArea and is written to ReadConfig, saved
 * through UserDataStore and shown back in ReadMoreSettingActivity only on confirm, and only when
 * it differs from the stored value. show and dismiss play slide-in and slide-out animations, and
 * contentView's clickable flag marks whether an exit is already running.
 */
package com.zaldeto.reader.me.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zaldeto.baselib.utils.statusbar.StatusBarUtil;
import com.zaldeto.baselib.widget.wheel.WheelOneView;
import com.zaldeto.baselib.widget.wheel.wheelview.WheelView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.ui.activity.ReadMoreSettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页触屏区域弹出界面
 *
 */
public class TurnPageAreaChoiceDialog extends Dialog implements View.OnClickListener, WheelView.WheelSelectionListener {

    private final ReadMoreSettingActivity readMoreActivity;
    private final String dialogTitle;
    /**
     * Persists readConfig when a new area is confirmed.
     */
    private final UserDataStore readConfigManager;
    private final ReadConfig readConfig;

    private View contentView;
    private RelativeLayout rootLayout;
    /**
     * Application context from ZaldeToApplication; colors and animations are loaded from it, while
     * the layout and labels use getContext().
     */
    private Context context;
    private List<String> touchAreaLabels = new ArrayList<>();
    /**
     * Index of the selected label: starts at the stored area and follows the wheel, so label
     * position 0 or 1 is the value saved.
     */
    private int touchArea;


    public TurnPageAreaChoiceDialog(ReadMoreSettingActivity readMoreActivity, ReadConfig readConfig, String dialogTitle) {
        super(readMoreActivity, R.style.TurnpageAreaChoiceDialogStyle);
        StatusBarUtil.setImmersive(this, true);
        this.readMoreActivity = readMoreActivity;
        this.context = ZaldeToApplication.getAppContext();
        this.dialogTitle = dialogTitle;
        this.readConfigManager = UserDataStore.getInstance();
        this.readConfig = readConfig;
        this.touchArea = this.readConfig.getTurnPageTouchArea();
        touchAreaLabels.add(getContext().getString(R.string.choice_readmoresettings_page_touch_area_0));
        touchAreaLabels.add(getContext().getString(R.string.choice_readmoresettings_page_touch_area_1));
        // Must follow filling touchArea and the labels, since initView passes both to the wheel;
        // the argument 0 is ignored.
        setContentView(0);
    }

    // Every setContentView variant ignores its argument and builds the dialog's own layout
    @Override
    public void setContentView(int layoutResID) {
        initView();
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        initView();
    }

    @Override
    public void setContentView(@NonNull View view) {
        initView();
    }

    /**
     * Inflates a fresh layout on each call and installs it through Dialog.setContentView; a tap on
     * contentView that no child handles dismisses the dialog.
     */
    public void initView() {
        contentView = View.inflate(getContext(), R.layout.dialog_turnpage_area_choice, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        WheelOneView wheel = (WheelOneView) contentView.findViewById(R.id.wv);
        wheel.setOnWheelViewListener(this);
        WheelView.WheelStyle wheelStyle = new WheelView.WheelStyle();
        wheelStyle.selectedTextColor = ContextCompat.getColor(context, R.color.black_2B2B2B);
        wheelStyle.textColor = ContextCompat.getColor(context, R.color.gray_8D8D8D);
        wheelStyle.selectedTextSize = 16;
        wheelStyle.textSize = 13;
        wheel.setStyle(wheelStyle);
        // Preselects the stored area, e.g. a stored 1 selects the second label.
        wheel.setData(touchArea, touchAreaLabels);

        contentView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        super.setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // Confirming the unchanged value skips the save and the activity update and just
            // closes.
            if (touchArea != readConfig.getTurnPageTouchArea()) {
                readConfig.setTurnPageTouchArea(touchArea);
                readConfigManager.saveReadConfig(readConfig);
                readMoreActivity.updateTurnPageAreaText();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Override
    public void onWheelItemSelected(int index, Object value) {
        touchArea = index;
    }

    @Override
    public void show() {
        // Re-enables back and background taps that an earlier dismiss turned off.
        contentView.setClickable(true);
        super.show();
        if (rootLayout != null) {
            rootLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_in));
        }
    }

    @Override
    public void dismiss() {
        // Turning clickability off makes onBackPressed and background taps do nothing while the
        // exit animation plays.
        contentView.setClickable(false);
        Animation exitAnim = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_out);
        if (rootLayout != null) {
            rootLayout.startAnimation(exitAnim);
        }
        // The window itself closes only after the animation's duration, on the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TurnPageAreaChoiceDialog.super.dismiss();
            }
        }, exitAnim.getDuration());

    }

    @Override
    public void onBackPressed() {
        if (contentView.isClickable()) {
            super.onBackPressed();
        }
    }

}
