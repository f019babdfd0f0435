/*
 * Shows a settings panel over the reading screen for brightness, text size, line spacing,
 * background colour and screen orientation, and opens the page-turn, font and more-settings
 * screens. The constructor loads ReadConfig from the UserDataStore singleton, sets the window's
 * fullscreen state, then builds and binds every control through initViews. Each handler changes
 * that ReadConfig in place, saves it with saveReadConfig, asks the host activity (mostly its
 * viewManager) to redraw, and then refreshes the panel's own markers. show and dismiss play
 * slide-in and slide-out animations, and contentRoot's clickable flag tells whether the panel is
 * in its shown state.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.statusbar.StatusBarUtil;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.FontChooseActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.ui.activity.ReadMoreSettingActivity;

/**
 * 文件名 : ReadSettingDialog
 * 描述 : 阅读设置弹框
 */

class ReadSettingDialog extends Dialog implements View.OnClickListener, CheckBox.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Store that supplies ReadConfig and takes it back through saveReadConfig; every setting
     * change ends with a save through it.
     */
    private final UserDataStore configManager;
    /**
     * Application context used to load the show/dismiss animations and the orientation label
     * strings.
     */
    private Context appContext = ZaldeToApplication.getAppContext();
    private View contentRoot;
    private LinearLayout bottomLayout;
    /**
     * Host activity: it receives brightness and orientation changes and activity results, and its
     * viewManager redraws the text after a change.
     */
    private BaseReadActivity readActivity;
    // 竖排、横排
    private TextView orientationText;
    private ImageView orientationIcon;
    /**
     * Fetched once in the constructor; each handler changes this object in place before saving it.
     */
    private ReadConfig readConfig;
    /**
     * Fullscreen flag last applied to this dialog's window; onWindowFocusChanged compares it with
     * the stored value to see whether the setting changed outside this dialog.
     */
    private boolean fullscreenState;
    // 显示字号
    private TextView currentTextSizeText;
    // 减小字号、增大字号
    private ImageView textSizeLessIcon;
    private ImageView textSizePlusIcon;
    // 行间距
    private ImageView spacing0Icon;
    private ImageView spacing1Icon;
    private ImageView spacing2Icon;
    private ImageView spacing3Icon;
    /**
     * Tick marks for the four spacing choices; updateSpacingState makes exactly one of them
     * visible.
     */
    private ImageView spacing0Selected;
    private ImageView spacing1Selected;
    private ImageView spacing2Selected;
    private ImageView spacing3Selected;
    /**
     * Tap targets for the spacing choices; the one matching the current spacing is disabled, so
     * tapping it again does nothing.
     */
    private RelativeLayout spacing0Layout;
    private RelativeLayout spacing1Layout;
    private RelativeLayout spacing2Layout;
    private RelativeLayout spacing3Layout;
    // 跟随系统亮度
    private CheckBox sysBrightnessCheckBox;
    // 阅读背景选择项
    private ImageView yellowBgSelected;
    /**
     * Tick marks for the five backgrounds; updateReadBgChecks shows only the one for the stored
     * type.
     */
    private ImageView grayBgSelected;
    private ImageView pinkBgSelected;
    private ImageView blueBgSelected;
    private ImageView greenBgSelected;
    /**
     * These boxes get click listeners, not checked-change listeners, so only a real tap calls
     * applyReadBg; setChecked calls in updateReadBgChecks do not lead back into it.
     */
    private CheckBox grayBgCheckBox;
    private CheckBox yellowBgCheckBox;
    private CheckBox pinkBgCheckBox;
    private CheckBox blueBgCheckBox;
    private CheckBox greenBgCheckBox;

    /**
     * Order matters: readConfig must be loaded before setContentView(0) runs initViews, because
     * binding the controls reads it.
     */
    ReadSettingDialog(BaseReadActivity readContext) {
        super(readContext, R.style.ReadActionDialogStyle);
        this.readActivity = readContext;
        configManager = UserDataStore.getInstance();
        readConfig = configManager.getReadConfig();
        fullscreenState = readConfig.isFullscreen();
        // applyFullscreen takes "show status bar", so the stored fullscreen flag is passed
        // inverted.
        applyFullscreen(!fullscreenState);
        setCanceledOnTouchOutside(true);
        // The layout id is ignored by the override below; this call only triggers initViews.
        setContentView(0);
    }

    /**
     * true clears FLAG_FULLSCREEN and tints the status bar with the reading colour; false sets
     * FLAG_FULLSCREEN and hides the bar. Nothing happens if the dialog has no window.
     */
    private void applyFullscreen(boolean showStatusBar) {
        final Window window = getWindow();
        if (window != null) {
            if (!showStatusBar) {
                //隐藏状态栏
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                StatusBarUtil.hideStatusBar(this);
            } else {
                //显示状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示状态栏
                StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(readActivity, R.color.statusbg_bookread));
            }
        }
    }

    /**
     * All three overrides ignore their arguments and inflate the same fixed layout, so any
     * setContentView call rebuilds the panel and binds every listener again.
     */
    @Override
    public void setContentView(int layoutResID) {
        initViews();
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        initViews();
    }

    @Override
    public void setContentView(@NonNull View view) {
        initViews();
    }

    public void initViews() {

        contentRoot = View.inflate(
                getContext(), R.layout.dialog_readaction_setting, null);
        // A tap on the root that no child consumes runs the animated dismiss below.
        contentRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Calls the Dialog version directly, because this class's own overrides would only call
        // initViews again.
        super.setContentView(contentRoot);

        bottomLayout = (LinearLayout) this.findViewById(R.id.ll_bottom);

        bindBrightnessAndSpacing();
    }

    /**
     * contentRoot is clickable only between show and the start of dismiss, so Back is ignored
     * while the slide-out animation runs.
     */
    @Override
    public void onBackPressed() {
        if (contentRoot.isClickable()) {
            super.onBackPressed();
        }
    }

    /**
     * Binds every control, not only brightness and spacing, and syncs each one with readConfig.
     */
    private void bindBrightnessAndSpacing() {
        //亮度
        SeekBar seekBar = (SeekBar) this.findViewById(R.id.sb_screen_brightness);
        // In night mode the bar is offset by NIGHT_BRIGHTNESS_MIN: a stored night value of
        // NIGHT_BRIGHTNESS_MIN + 30 shows as progress 30, and progress 0 means the minimum. In day
        // mode progress equals the stored value, from 0 to 255.
        if (readConfig.isNight()) {
            seekBar.setMax(195);
            seekBar.setProgress(readConfig.getNightScrrenBrightness() - ReadConfig.NIGHT_BRIGHTNESS_MIN);
        } else {
            seekBar.setMax(255);
            seekBar.setProgress(readConfig.getScrrenBrightness());
        }
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is attached after setChecked, so the initial check does not fire
        // onCheckedChanged or save anything.
        sysBrightnessCheckBox = (CheckBox) this
                .findViewById(R.id.cb_sys_brightness);
        boolean sysBrightness = readConfig.isScrrenBrightnessWithSys();
        sysBrightnessCheckBox.setChecked(sysBrightness);
        sysBrightnessCheckBox.setOnCheckedChangeListener(this);
        updateSysBrightnessIcon(sysBrightness);

        currentTextSizeText = (TextView) this.findViewById(R.id.tv_current_textsize);
        // Needs currentTextSizeText assigned first, since the label update writes into it.
        updateTextSizeLabel();

        //减小字号、增大字号
        textSizeLessIcon = (ImageView) findViewById(R.id.iv_textsize_less);
        textSizePlusIcon = (ImageView) findViewById(R.id.iv_textsize_plus);
        // Controls that are null-checked may be missing from the layout; those looked up without a
        // check must exist.
        if (textSizeLessIcon != null) {
            textSizeLessIcon.setOnClickListener(this);
        }
        if (textSizePlusIcon != null) {
            textSizePlusIcon.setOnClickListener(this);
        }

        //行间距
        spacing0Icon = (ImageView) findViewById(R.id.iv_spacing0);
        spacing1Icon = (ImageView) findViewById(R.id.iv_spacing1);
        spacing2Icon = (ImageView) findViewById(R.id.iv_spacing2);
        spacing3Icon = (ImageView) findViewById(R.id.iv_spacing3);
        spacing0Selected = (ImageView) findViewById(R.id.iv_spaing0_selected);
        spacing1Selected = (ImageView) findViewById(R.id.iv_spaing1_selected);
        spacing2Selected = (ImageView) findViewById(R.id.iv_spaing2_selected);
        spacing3Selected = (ImageView) findViewById(R.id.iv_spaing3_selected);
        spacing0Layout = (RelativeLayout) findViewById(R.id.rl_spacing0);
        spacing1Layout = (RelativeLayout) findViewById(R.id.rl_spacing1);
        spacing2Layout = (RelativeLayout) findViewById(R.id.rl_spacing2);
        spacing3Layout = (RelativeLayout) findViewById(R.id.rl_spacing3);
        if (spacing0Layout != null) {
            spacing0Layout.setOnClickListener(this);
        }
        if (spacing1Layout != null) {
            spacing1Layout.setOnClickListener(this);
        }
        if (spacing2Layout != null) {
            spacing2Layout.setOnClickListener(this);
        }
        if (spacing3Layout != null) {
            spacing3Layout.setOnClickListener(this);
        }
        updateSpacingState();

        //阅读背景
        grayBgSelected = (ImageView) findViewById(R.id.iv_readbg_gray_selected);
        yellowBgSelected = (ImageView) findViewById(R.id.iv_readbg_yellow_selected);
        pinkBgSelected = (ImageView) findViewById(R.id.iv_readbg_pink_selected);
        blueBgSelected = (ImageView) findViewById(R.id.iv_readbg_blue_selected);
        greenBgSelected = (ImageView) findViewById(R.id.iv_readbg_green_selected);
        grayBgCheckBox = (CheckBox) findViewById(R.id.cb_readbg_gray);
        yellowBgCheckBox = (CheckBox) findViewById(R.id.cb_readbg_yellow);
        pinkBgCheckBox = (CheckBox) findViewById(R.id.cb_readbg_pink);
        blueBgCheckBox = (CheckBox) findViewById(R.id.cb_readbg_blue);
        greenBgCheckBox = (CheckBox) findViewById(R.id.cb_readbg_green);
        if (grayBgCheckBox != null) {
            grayBgCheckBox.setOnClickListener(this);
        }
        if (yellowBgCheckBox != null) {
            yellowBgCheckBox.setOnClickListener(this);
        }
        if (pinkBgCheckBox != null) {
            pinkBgCheckBox.setOnClickListener(this);
        }
        if (blueBgCheckBox != null) {
            blueBgCheckBox.setOnClickListener(this);
        }
        if (greenBgCheckBox != null) {
            greenBgCheckBox.setOnClickListener(this);
        }
        updateReadBgChecks();

        //底部
        findViewById(R.id.ll_other_screenorientation).setOnClickListener(this);
        findViewById(R.id.ll_other_turnpage).setOnClickListener(this);
        findViewById(R.id.ll_other_more).setOnClickListener(this);

        //底部初始化
        orientationIcon = (ImageView) findViewById(R.id.iv_screenorientation_icon);
        orientationText = ((TextView) findViewById(R.id.tv_screenorientation));
        // Reads orientationIcon's drawable without a null check, so the icon must be in the
        // layout.
        updateOrientationLabel();

        //字体选择
        findViewById(R.id.tv_font).setOnClickListener(this);
    }

    /**
     * Dispatches by view id; every control registered in bindBrightnessAndSpacing ends up here.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_textsize_less) {
            // isFastClick drops taps that come too quickly; true means decrease.
            if (textSizeLessIcon != null && !ViewUtils.isFastClick()) {
                changeTextSize(true);
            }
        } else if (v.getId() == R.id.iv_textsize_plus) {//阅读字号
            if (textSizePlusIcon != null && !ViewUtils.isFastClick()) {
                changeTextSize(false);
            }
        } else if (v.getId() == R.id.rl_spacing0) {//阅读间距
            // The spacing constants are passed as float levels and later compared exactly in
            // updateSpacingState.
            applyLineSpacing(ReadConfig.LINESPACING_0);
        } else if (v.getId() == R.id.rl_spacing1) {
            applyLineSpacing(ReadConfig.LINESPACING_1);
        } else if (v.getId() == R.id.rl_spacing2) {
            applyLineSpacing(ReadConfig.LINESPACING_2);
        } else if (v.getId() == R.id.rl_spacing3) {
            applyLineSpacing(ReadConfig.LINESPACING_3);
        } else if (v.getId() == R.id.cb_readbg_gray) {//阅读背景
            // The gray box maps to the DEFAULT background type.
            applyReadBg(ReadConfig.READBG_TYPE.DEFAULT);
        } else if (v.getId() == R.id.cb_readbg_yellow) {
            applyReadBg(ReadConfig.READBG_TYPE.YELLOW);
        } else if (v.getId() == R.id.cb_readbg_pink) {
            applyReadBg(ReadConfig.READBG_TYPE.PINK);
        } else if (v.getId() == R.id.cb_readbg_blue) {
            applyReadBg(ReadConfig.READBG_TYPE.BLUE);
        } else if (v.getId() == R.id.cb_readbg_green) {
            applyReadBg(ReadConfig.READBG_TYPE.GREEN);
        } else if (v.getId() == R.id.ll_other_screenorientation) {//屏幕方向->横竖屏
            // Toggling needs the icon because updateOrientationLabel reads its drawable.
            if (orientationIcon != null) {
                toggleScreenOrientation();
            }
        } else if (v.getId() == R.id.ll_other_turnpage) {//翻页方式
            // Calls super.dismiss to close at once, with no slide-out, before the page-turn dialog
            // opens.
            super.dismiss();
            new TurnModeDialog(readActivity).show();
        } else if (v.getId() == R.id.ll_other_more) {//更多设置
            // The panel stays open while the more-settings screen is started.
            Intent readMoreSettingIntent = new Intent(readActivity, ReadMoreSettingActivity.class);
            // The result is delivered to readActivity, not to this dialog.
            readActivity.startActivityForResult(readMoreSettingIntent, BaseReadActivity.REQUEST_SETTINGS);
        } else if (v.getId() == R.id.tv_font) {//字体
            FontChooseActivity.start(readActivity);
            // Records a click statistics event for the font entry.
            StatReporter.reportEventPair(readActivity, "Click", "name", "reader13");
        }
    }

    /**
     * Any progress change turns off follow-system, converts progress back to a stored value, saves
     * it and applies it to the activity window. Example in night mode: progress 30 is stored as
     * NIGHT_BRIGHTNESS_MIN + 30.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // If the box was checked, this fires onCheckedChanged(false), which first reapplies and
        // saves the old stored brightness; the lines below then overwrite it with the new value.
        sysBrightnessCheckBox.setChecked(false);
        updateSysBrightnessIcon(false);
        if (readConfig.isNight()) {
            progress += ReadConfig.NIGHT_BRIGHTNESS_MIN;
            //夜间模式
            readConfig.setNightScrrenBrightness(progress);
        } else {
            //白天模式
            readConfig.setScrrenBrightness(progress);
        }

        readConfig.setScrrenBrightnessWithSys(false);
        configManager.saveReadConfig(readConfig);
        // In night mode progress already includes the offset, so the applied value matches the
        // stored one.
        DeviceUtils4.setBrightness(readActivity, progress);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Marks the shown state before super.show, so Back works as soon as the panel is visible, then
     * starts the slide-in.
     */
    @Override
    public void show() {
        contentRoot.setClickable(true);
        super.show();
        if (contentRoot != null) {
            Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.dlg_bottom_in);
            contentRoot.startAnimation(anim);
        }
    }

    /**
     * Clears the shown state, starts the slide-out, and closes the window only after the
     * animation's duration has passed.
     */
    @Override
    public void dismiss() {
        contentRoot.setClickable(false);
        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.dlg_bottom_out);
        if (contentRoot != null) {
            contentRoot.startAnimation(anim);
        }
        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the close if the dialog is already gone (for example after super.dismiss
                // from the page-turn row) or the activity is finishing.
                if (isShowing() && (readActivity != null) && !readActivity.isFinishing()) {
                    // Qualified super call skips this override, so the animation and the delayed
                    // post are not repeated.
                    ReadSettingDialog.super.dismiss();
                }
            }
        }, anim.getDuration());
    }

    /**
     * Only the system-brightness box has this listener. Checked hands brightness back to the
     * system; unchecked applies the stored day or night value. Either way the choice is saved.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == sysBrightnessCheckBox) {
            //如果选中，显示系统的亮度
            if (isChecked) {
                DeviceUtils4.resetBrightness(readActivity);
            } else {
                //根据夜间或白天模式修改背景亮度
                if (readConfig.isNight()) {
                    DeviceUtils4.setBrightness(readActivity, readConfig.getNightScrrenBrightness());
                } else {
                    DeviceUtils4.setBrightness(readActivity, readConfig.getScrrenBrightness());
                }
            }
            updateSysBrightnessIcon(isChecked);
            readConfig.setScrrenBrightnessWithSys(isChecked);
            configManager.saveReadConfig(readConfig);
        }
    }

    /**
     * Looks the marker up on each call without a null check, so the layout must contain it.
     */
    private void updateSysBrightnessIcon(boolean isChecked) {
        if (isChecked) {
            findViewById(R.id.iv_sys_brightness_selected).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_sys_brightness_selected).setVisibility(View.GONE);
        }
    }

    /**
     * Checks the box and shows the tick for the stored type and clears the rest. A type matching
     * none of the five leaves all views as they were, and the tick views are used without null
     * checks.
     */
    private void updateReadBgChecks() {
        if (readConfig.getReadBgType() == ReadConfig.READBG_TYPE.DEFAULT) {
            //灰色
            if (grayBgCheckBox != null) {
                grayBgCheckBox.setChecked(true);
            }
            if (yellowBgCheckBox != null) {
                yellowBgCheckBox.setChecked(false);
            }
            if (pinkBgCheckBox != null) {
                pinkBgCheckBox.setChecked(false);
            }
            if (blueBgCheckBox != null) {
                blueBgCheckBox.setChecked(false);
            }
            if (greenBgCheckBox != null) {
                greenBgCheckBox.setChecked(false);
            }
            grayBgSelected.setVisibility(View.VISIBLE);
            yellowBgSelected.setVisibility(View.GONE);
            pinkBgSelected.setVisibility(View.GONE);
            blueBgSelected.setVisibility(View.GONE);
            greenBgSelected.setVisibility(View.GONE);
        } else if (readConfig.getReadBgType() == ReadConfig.READBG_TYPE.YELLOW) {
            //黄色
            if (grayBgCheckBox != null) {
                grayBgCheckBox.setChecked(false);
            }
            if (yellowBgCheckBox != null) {
                yellowBgCheckBox.setChecked(true);
            }
            if (pinkBgCheckBox != null) {
                pinkBgCheckBox.setChecked(false);
            }
            if (blueBgCheckBox != null) {
                blueBgCheckBox.setChecked(false);
            }
            if (greenBgCheckBox != null) {
                greenBgCheckBox.setChecked(false);
            }
            grayBgSelected.setVisibility(View.GONE);
            yellowBgSelected.setVisibility(View.VISIBLE);
            pinkBgSelected.setVisibility(View.GONE);
            blueBgSelected.setVisibility(View.GONE);
            greenBgSelected.setVisibility(View.GONE);
        } else if (readConfig.getReadBgType() == ReadConfig.READBG_TYPE.PINK) {
            //粉色
            if (grayBgCheckBox != null) {
                grayBgCheckBox.setChecked(false);
            }
            if (yellowBgCheckBox != null) {
                yellowBgCheckBox.setChecked(false);
            }
            if (pinkBgCheckBox != null) {
                pinkBgCheckBox.setChecked(true);
            }
            if (blueBgCheckBox != null) {
                blueBgCheckBox.setChecked(false);
            }
            if (greenBgCheckBox != null) {
                greenBgCheckBox.setChecked(false);
            }
            grayBgSelected.setVisibility(View.GONE);
            yellowBgSelected.setVisibility(View.GONE);
            pinkBgSelected.setVisibility(View.VISIBLE);
            blueBgSelected.setVisibility(View.GONE);
            greenBgSelected.setVisibility(View.GONE);
        } else if (readConfig.getReadBgType() == ReadConfig.READBG_TYPE.BLUE) {
            //蓝色
            if (grayBgCheckBox != null) {
                grayBgCheckBox.setChecked(false);
            }
            if (yellowBgCheckBox != null) {
                yellowBgCheckBox.setChecked(false);
            }
            if (pinkBgCheckBox != null) {
                pinkBgCheckBox.setChecked(false);
            }
            if (blueBgCheckBox != null) {
                blueBgCheckBox.setChecked(true);
            }
            if (greenBgCheckBox != null) {
                greenBgCheckBox.setChecked(false);
            }
            grayBgSelected.setVisibility(View.GONE);
            yellowBgSelected.setVisibility(View.GONE);
            pinkBgSelected.setVisibility(View.GONE);
            blueBgSelected.setVisibility(View.VISIBLE);
            greenBgSelected.setVisibility(View.GONE);
        } else if (readConfig.getReadBgType() == ReadConfig.READBG_TYPE.GREEN) {
            //绿色
            if (grayBgCheckBox != null) {
                grayBgCheckBox.setChecked(false);
            }
            if (yellowBgCheckBox != null) {
                yellowBgCheckBox.setChecked(false);
            }
            if (pinkBgCheckBox != null) {
                pinkBgCheckBox.setChecked(false);
            }
            if (blueBgCheckBox != null) {
                blueBgCheckBox.setChecked(false);
            }
            if (greenBgCheckBox != null) {
                greenBgCheckBox.setChecked(true);
            }
            grayBgSelected.setVisibility(View.GONE);
            yellowBgSelected.setVisibility(View.GONE);
            pinkBgSelected.setVisibility(View.GONE);
            blueBgSelected.setVisibility(View.GONE);
            greenBgSelected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables the current spacing's row and icon, enables the others, and shows its tick. The
     * computed multiplier is compared with == against the float constants, so a value equal to
     * none of them leaves the views unchanged.
     */
    private void updateSpacingState() {
        if (readConfig.computerLineSpacingMutil() == ReadConfig.LINESPACING_0) {
            //行间距0
            if (spacing0Layout != null) {
                spacing0Layout.setEnabled(false);
            }
            if (spacing1Layout != null) {
                spacing1Layout.setEnabled(true);
            }
            if (spacing2Layout != null) {
                spacing2Layout.setEnabled(true);
            }
            if (spacing3Layout != null) {
                spacing3Layout.setEnabled(true);
            }
            if (spacing0Icon != null) {
                spacing0Icon.setEnabled(false);
            }
            if (spacing1Icon != null) {
                spacing1Icon.setEnabled(true);
            }
            if (spacing2Icon != null) {
                spacing2Icon.setEnabled(true);
            }
            if (spacing3Icon != null) {
                spacing3Icon.setEnabled(true);
            }
            spacing0Selected.setVisibility(View.VISIBLE);
            spacing1Selected.setVisibility(View.GONE);
            spacing2Selected.setVisibility(View.GONE);
            spacing3Selected.setVisibility(View.GONE);
        } else if (readConfig.computerLineSpacingMutil() == ReadConfig.LINESPACING_1) {
            //行间距1
            if (spacing0Layout != null) {
                spacing0Layout.setEnabled(true);
            }
            if (spacing1Layout != null) {
                spacing1Layout.setEnabled(false);
            }
            if (spacing2Layout != null) {
                spacing2Layout.setEnabled(true);
            }
            if (spacing3Layout != null) {
                spacing3Layout.setEnabled(true);
            }
            if (spacing0Icon != null) {
                spacing0Icon.setEnabled(true);
            }
            if (spacing1Icon != null) {
                spacing1Icon.setEnabled(false);
            }
            if (spacing2Icon != null) {
                spacing2Icon.setEnabled(true);
            }
            if (spacing3Icon != null) {
                spacing3Icon.setEnabled(true);
            }
            spacing0Selected.setVisibility(View.GONE);
            spacing1Selected.setVisibility(View.VISIBLE);
            spacing2Selected.setVisibility(View.GONE);
            spacing3Selected.setVisibility(View.GONE);
        } else if (readConfig.computerLineSpacingMutil() == ReadConfig.LINESPACING_2) {
            //行间距2
            if (spacing0Layout != null) {
                spacing0Layout.setEnabled(true);
            }
            if (spacing1Layout != null) {
                spacing1Layout.setEnabled(true);
            }
            if (spacing2Layout != null) {
                spacing2Layout.setEnabled(false);
            }
            if (spacing3Layout != null) {
                spacing3Layout.setEnabled(true);
            }
            if (spacing0Icon != null) {
                spacing0Icon.setEnabled(true);
            }
            if (spacing1Icon != null) {
                spacing1Icon.setEnabled(true);
            }
            if (spacing2Icon != null) {
                spacing2Icon.setEnabled(false);
            }
            if (spacing3Icon != null) {
                spacing3Icon.setEnabled(true);
            }
            spacing0Selected.setVisibility(View.GONE);
            spacing1Selected.setVisibility(View.GONE);
            spacing2Selected.setVisibility(View.VISIBLE);
            spacing3Selected.setVisibility(View.GONE);
        } else if (readConfig.computerLineSpacingMutil() == ReadConfig.LINESPACING_3) {
            //行间距3
            if (spacing0Layout != null) {
                spacing0Layout.setEnabled(true);
            }
            if (spacing1Layout != null) {
                spacing1Layout.setEnabled(true);
            }
            if (spacing2Layout != null) {
                spacing2Layout.setEnabled(true);
            }
            if (spacing3Layout != null) {
                spacing3Layout.setEnabled(false);
            }
            if (spacing0Icon != null) {
                spacing0Icon.setEnabled(true);
            }
            if (spacing1Icon != null) {
                spacing1Icon.setEnabled(true);
            }
            if (spacing2Icon != null) {
                spacing2Icon.setEnabled(true);
            }
            if (spacing3Icon != null) {
                spacing3Icon.setEnabled(false);
            }
            spacing0Selected.setVisibility(View.GONE);
            spacing1Selected.setVisibility(View.GONE);
            spacing2Selected.setVisibility(View.GONE);
            spacing3Selected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换横竖屏
     */

    private void toggleScreenOrientation() {
        // Closes the panel at once, without animation, then flips the orientation 20 ms later on
        // the main looper.
        super.dismiss();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stored 0 pairs with landscape and 1 with portrait, so a tap from 0 saves 1 and
                // switches to portrait, and the reverse.
                if (readConfig.getScrrenOrientation() == 0) {
                    readConfig.setScrrenOrientation(1);
                    configManager.saveReadConfig(readConfig);
                    readActivity.applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    readConfig.setScrrenOrientation(0);
                    configManager.saveReadConfig(readConfig);
                    readActivity.applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // The label is refreshed even though the panel is closed, so the next show
                // displays the current state.
                updateOrientationLabel();
            }
        }, 20);

    }

    /**
     * 修改阅读字号
     */
    private void changeTextSize(boolean decrease) {
        // At the bounds the method returns without saving or redrawing; for example, plus at
        // TEXTSIZE_LEVEL_MAX is ignored. The bounds are checked with ==, so the level must land
        // exactly on them.
        int levelNow = readConfig.getTextSizeLevel();
        if (decrease) {
            //减小文字
            if (levelNow == ReadConfig.TEXTSIZE_LEVEL_MIN) {
                return;
            }
            readConfig.lessTextSizeLevel();
        } else {
            //增大文字
            if (levelNow == ReadConfig.TEXTSIZE_LEVEL_MAX) {
                return;
            }
            readConfig.plusTextSizeLevel();
        }
        // Updates the label, then saves, then has the activity apply the new size.
        updateTextSizeLabel();
        configManager.saveReadConfig(readConfig);
        readActivity.viewManager.applyTextSettings();
    }

    private void updateTextSizeLabel() {
        // Converts the stored level to an sp value and formats it into the label string.
        int txtSize = readConfig.computerTextSizeSp();
        currentTextSizeText.setText(readActivity.getString(R.string.format_readaction_current_textsize, txtSize));
    }

    /**
     * Saves the chosen level, persists it, has the activity apply the new spacing, then moves the
     * selection to the new choice.
     */
    private void applyLineSpacing(float lineSpacingLevel) {
        // 保存行间距
        readConfig.saveLineSpacingLevel(lineSpacingLevel);
        configManager.saveReadConfig(readConfig);
        readActivity.viewManager.applyLineSpacing();
        updateSpacingState();
    }

    /**
     * 修改阅读背景
     */
    private void applyReadBg(int type) {
        readConfig.saveReadBg(type);
        // 在阅读字体设置中选择日间模式
        readConfig.setNight(false);

        configManager.saveReadConfig(readConfig);
        updateReadBgChecks();
        // Redraws the reading style after the checkboxes and ticks are updated.
        readActivity.viewManager.refreshReadStyle();
    }

    private void updateOrientationLabel() {
        // Stored 0 (landscape) sets drawable level 1 and the screenvertical string, the state a
        // tap would switch to; otherwise level 0 and the screenhorizontal string. The icon's
        // drawable must support levels.
        if (readConfig.getScrrenOrientation() == 0) {
            //横屏
            Drawable draw = orientationIcon.getDrawable();
            draw.setLevel(1);
            if (orientationText != null) {
                orientationText.setText(appContext.getString(R.string.tv_readaction_setting_screenvertical));
            }
        } else {
            Drawable draw = orientationIcon.getDrawable();
            draw.setLevel(0);
            if (orientationText != null) {
                orientationText.setText(appContext.getString(R.string.tv_readaction_setting_screenhorizontal));
            }
        }
    }

    /**
     * 获得焦点时，若全屏设置已改变，则同步状态栏的显示
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reads the config again from the store, not the cached readConfig, so a fullscreen
            // change saved elsewhere is picked up.
            boolean fullscreen = UserDataStore.getInstance().getReadConfig().isFullscreen();
            if (fullscreen != fullscreenState) {
                // The argument is inverted because it means "show status bar"; fullscreenState is
                // updated afterwards so the same change is not applied twice.
                applyFullscreen(!fullscreen);
                fullscreenState = fullscreen;
            }
        }
    }
}
