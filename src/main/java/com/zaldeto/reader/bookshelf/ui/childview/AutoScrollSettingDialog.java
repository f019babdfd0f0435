/*
 * Shows a bottom sheet where the reader changes the auto-scroll speed level, saves it, and either
 * resumes or stops auto scrolling on the read view. The constructor goes through the overridden
 * setContentView, which ignores its argument and builds the layout in initView, so the widgets
 * exist before show is called. The minus and plus buttons change the level within the ReadConfig
 * bounds and save it at once. Tapping the sheet outside the buttons restarts scrolling at the
 * speed computed from the saved config. The exit animation runs first, and the real dismissal is
 * delayed by that animation's duration.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.widget.readview.BaseBookReadView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;

/**
 * 自动翻页设置
 */
public class AutoScrollSettingDialog extends Dialog implements View.OnClickListener {

    private final BaseReadActivity activity;
    private final BaseBookReadView readView;
    private final UserDataStore configManager;
    private TextView levelText;
    private View contentView;
    private Context context;
    private LinearLayout bottomLayout;

    public AutoScrollSettingDialog(BaseReadActivity activity, BaseBookReadView readView) {
        super(activity, R.style.ReadActionDialogStyle);
        // Follows the reader's fullscreen setting so the status bar stays hidden while the dialog
        // is up.
        if (getWindow() != null&&UserDataStore.getInstance().getReadConfig().isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The application context is used only to load the slide animations in show and dismiss.
        context = ZaldeToApplication.getAppContext();
        this.activity = activity;
        this.readView = readView;
        this.configManager = UserDataStore.getInstance();
        // The 0 is ignored; the override below inflates the real layout through initView.
        setContentView(0);
    }

    /**
     * All three overloads discard their argument and call initView, so any call to setContentView
     * inflates the dialog layout again.
     */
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

    public void initView() {
        contentView = View.inflate(getContext(), R.layout.dialog_autoscroll_setting, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed is computed from the config when the tap happens, so a level changed
                // in this dialog takes effect as scrolling resumes.
                readView.startAutoScroll(UserDataStore.getInstance().getReadConfig().computerAutoScrollSpeed());
                dismiss();
            }
        });
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.ll_bottom);
        // This must go through super, because this class's setContentView would call initView
        // again and recurse.
        super.setContentView(contentView);
        levelText = (TextView) findViewById(R.id.tv_level);
        levelText.setText(getContext().getResources().getString(R.string.tv_autoacrollsetting_level, UserDataStore.getInstance().getReadConfig().getAutoScrollSpeedLevel()));
        findViewById(R.id.iv_level_less).setOnClickListener(this);
        findViewById(R.id.iv_level_plus).setOnClickListener(this);
        findViewById(R.id.tv_stop).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_level_less) {
            //减速
            changeSpeedLevel(UserDataStore.getInstance().getReadConfig().getAutoScrollSpeedLevel() - 1);
        } else if (v.getId() == R.id.iv_level_plus) {
            // 加速
            changeSpeedLevel(UserDataStore.getInstance().getReadConfig().getAutoScrollSpeedLevel() + 1);
        } else if (v.getId() == R.id.tv_stop) {
            // 关闭
            readView.stopAutoScroll();
            // Redraws the page once auto scrolling has stopped.
            readView.invalidate();
            dismiss();
        }
    }

    private void changeSpeedLevel(int level) {
        // A level outside the bounds is dropped with nothing saved: at the maximum level, plus
        // asks for max+1 and nothing changes.
        if (level >= ReadConfig.AUTOSCROLL_SPEEDLEVEL_MIN && level <= ReadConfig.AUTOSCROLL_SPEEDLEVEL_MAX) {
            ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
            readConfig.setAutoScrollSpeedLevel(level);
            // The level is saved right away, so it is kept even if the sheet is closed with back.
            configManager.saveReadConfig(readConfig);
            levelText.setText(getContext().getResources().getString(R.string.tv_autoacrollsetting_level, readConfig.getAutoScrollSpeedLevel()));
        }

    }

    @Override
    public void show() {
        // The clickable flag marks the sheet as active; dismiss clears it and onBackPressed reads
        // it.
        contentView.setClickable(true);
        super.show();
        if (contentView != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_in);
            contentView.startAnimation(animation);
        }
    }


    @Override
    public void dismiss() {
        contentView.setClickable(false);
        // The exit animation's duration is also the delay before the real dismissal below.
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_out);
        if (contentView != null) {
            contentView.startAnimation(animation);
        }
        // The Handler binds to the calling thread's looper. The isShowing and isFinishing checks
        // stop Dialog.dismiss from running on a dialog that is already gone or on a closing
        // activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing() && activity != null && !activity.isFinishing()) {
                    AutoScrollSettingDialog.super.dismiss();
                }
            }
        }, animation.getDuration());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the exit animation runs, because dismiss has already cleared the
        // clickable flag.
        if (contentView.isClickable()) {
            super.onBackPressed();
        }
    }
}
