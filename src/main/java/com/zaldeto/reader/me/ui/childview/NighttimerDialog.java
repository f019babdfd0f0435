/*
 * Shows a bottom-sheet picker with AM/PM, hour (01–12) and minute (00–59) wheels for either the
 * start or the end time of the night timer kept in ReadConfig. The constructor turns the stored
 * hour into wheel indices. Confirm turns the selection back into an hour and rejects a time equal
 * to the other boundary. It then saves the config, refreshes the setting activity's texts and
 * reschedules NightTimerManager. Every setContentView overload is routed to initView, which
 * inflates this dialog's own layout. dismiss plays an exit animation and closes for real only
 * after it ends, using contentView's clickable flag to block back presses meanwhile.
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

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.statusbar.StatusBarUtil;
import com.zaldeto.baselib.widget.wheel.WheelThreeView;
import com.zaldeto.baselib.widget.wheel.wheelview.WheelView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.manager.NightTimerManager;
import com.zaldeto.reader.me.ui.activity.NighttimerSettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NighttimerDialog extends Dialog implements View.OnClickListener {

    // 上下文
    private Context context;

    private View contentView;
    private RelativeLayout rootLayout;
    private WheelThreeView wheelView;

    /**
     * Kept so that refreshTimeTexts can update the setting screen after a successful confirm.
     */
    private final NighttimerSettingActivity activity;

    private List<String> amPmList = new ArrayList<>();
    private List<String> hourList = new ArrayList<>();
    private List<String> minuteList = new ArrayList<>();

    /**
     * Wheel positions computed in the constructor and passed to setData in initView.
     */
    private int amPmIndex, hourIndex, minuteIndex;

    // 用户信息的存取单例，需要更新用户信息使用
    private final UserDataStore configManager;
    private final String userId;

    //区分晚间护眼开始和结束,true为开始,false为结束
    private final boolean isOpenTime;

    public NighttimerDialog(NighttimerSettingActivity activity, boolean isOpenTime) {
        // StatusBarUtil is applied right after the Dialog is created, before any content is set.
        super(activity, R.style.TurnpageAreaChoiceDialogStyle);
        StatusBarUtil.setLightStatusBar(this, true);
        this.activity = activity;
        context = ZaldeToApplication.getAppContext();
        this.userId = UserDataStore.getInstance().getUserInfor().userId;
        this.configManager = UserDataStore.getInstance();
        this.isOpenTime = isOpenTime;
        amPmList.add(getContext().getString(R.string.title_nighttimersettings_settime_am));
        amPmList.add(getContext().getString(R.string.title_nighttimersettings_settime_pm));

        // Labels run "01" to "12", so the wheel index is always the displayed hour minus one.
        for (int i = 1; i <= 12; i++) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        for (int i = 0; i <= 59; i++) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i));
        }
        // Example: a stored hour of 22 gives amPmIndex 1 and hourIndex 9, which shows "10". An
        // hour of 12 gives AM with hourIndex 11, which shows "12". The minute value is used
        // directly as the index.
        if (this.isOpenTime) {
            int openHour = configManager.getReadConfig().getIsNightTiemrOpenHour();
            int openMin = configManager.getReadConfig().getIsNightTiemrOpenMin();
            amPmIndex = openHour <= 12 ? 0 : 1;
            hourIndex = openHour <= 12 ? openHour - 1 : openHour - 13;
            minuteIndex = openMin;
        } else {
            int closeHour = configManager.getReadConfig().getIsNightTiemrCloseHour();
            int closeMin = configManager.getReadConfig().getIsNightTiemrCloseMin();
            amPmIndex = closeHour <= 12 ? 0 : 1;
            hourIndex = closeHour <= 12 ? closeHour - 1 : closeHour - 13;
            minuteIndex = closeMin;
        }
        // The resource id is ignored because the overrides below all call initView instead.
        setContentView(0);
    }

    /**
     * All three overloads discard their arguments and build the dialog's own layout, so callers
     * cannot substitute other content.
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

    /**
     * 初始化控件
     */
    public void initView() {
        contentView = View.inflate(getContext(), R.layout.dialog_nighttimer, null);
        // A tap on the area outside the sheet closes the dialog. show() re-enables the clickable
        // flag that dismiss() clears.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);

        // This calls Dialog's own setContentView directly. Calling this.setContentView would loop
        // back into initView.
        super.setContentView(contentView);

        wheelView = (WheelThreeView) findViewById(R.id.wv);

        // The AM/PM wheel uses defStyle and does not loop. The hour and minute wheels copy that
        // style with an 18 selected text size and loop around.
        WheelView.WheelStyle defStyle = new WheelView.WheelStyle();
        defStyle.selectedTextColor = ContextCompat.getColor(context, R.color.black_2B2B2B);
        defStyle.textColor = ContextCompat.getColor(context, R.color.gray_8D8D8D);
        defStyle.holoBorderWidth = 2;
        defStyle.holoBorderColor = ContextCompat.getColor(context, R.color.divider_color);
        defStyle.selectedTextSize = 15;
        defStyle.textSize = 13;
        WheelView.WheelStyle largeStyle = new WheelView.WheelStyle(defStyle);
        largeStyle.selectedTextSize = 18;
        WheelView wv1 = wheelView.getWv1();
        wv1.setSkin(WheelView.Skin.Holo);
        wv1.setStyle(defStyle);
        WheelView wv2 = wheelView.getWv2();
        wv2.setSkin(WheelView.Skin.Holo);
        wv2.setStyle(largeStyle);
        wv2.setLoop(true);
        WheelView wv3 = wheelView.getWv3();
        wv3.setSkin(WheelView.Skin.Holo);
        wv3.setStyle(largeStyle);
        wv3.setLoop(true);
        wheelView.setWheelSize(5);

        wheelView.setData(amPmIndex, amPmList, hourIndex, hourList, minuteIndex, minuteList);

        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_confirm) {
            ReadConfig readConfig = configManager.getReadConfig();

            // Example: PM (position 1) with "10" (position 9) gives 12 + 10 = 22. AM "12" gives
            // 12, and PM "12" gives 24. Saved hours therefore range from 1 to 24, matching the
            // constructor's split at 12.
            int hour = wheelView.getSelectedPos1() == 0 ? 0 : 12;//0是上午
            hour += (wheelView.getSelectedPos2() + 1);
            int minute = wheelView.getSelectedPos3();
            if (isOpenTime) {
                // A start time equal to the saved end time is rejected. A toast appears, the wheel
                // last scrolled is set back to its last selected position, and the dialog stays
                // open without saving.
                if (hour == readConfig.getIsNightTiemrCloseHour() && (minute == readConfig.getIsNightTiemrCloseMin())) {//操作错误
                    ToastUtils.showToast(context, R.string.tip_nighttimersettings_settime);
                    wheelView.getLastScollView().setSelection(wheelView.getLastSelectedPos());
                    return;
                } else {
                    readConfig.setIsNightTiemrOpenHour(hour);
                    readConfig.setIsNightTiemrOpenMin(minute);
                }
            } else {
                // The same rule applies in reverse: an end time equal to the saved start time is
                // rejected.
                if (hour == readConfig.getIsNightTiemrOpenHour() && (minute == readConfig.getIsNightTiemrOpenMin())) {//操作错误
                    ToastUtils.showToast(context, R.string.tip_nighttimersettings_settime);
                    wheelView.getLastScollView().setSelection(wheelView.getLastSelectedPos());
                    return;
                } else {
                    readConfig.setIsNightTiemrCloseHour(hour);
                    readConfig.setIsNightTiemrCloseMin(minute);
                }
            }
            // The config is saved first. The activity texts are refreshed and the timers
            // rescheduled afterwards.
            configManager.saveReadConfig(readConfig);
            activity.refreshTimeTexts();
            NightTimerManager.getInstance().scheduleTimers();
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // This restores clickability, which a previous dismiss() may have cleared, so taps outside
        // and back presses work again.
        contentView.setClickable(true);
        super.show();
        if (rootLayout != null) {
            Animation comin = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_in);
            rootLayout.startAnimation(comin);
        }
    }

    /**
     * Dialog.dismiss is overridden without the annotation. The real dismiss runs through super
     * only after a delay equal to the exit animation's duration.
     */
    public void dismiss() {
        this.contentView.setClickable(false);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_out);
        if (rootLayout != null) {
            rootLayout.startAnimation(anim);
        }
        // The Handler is bound to the calling thread's Looper, so the delayed super.dismiss() runs
        // on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NighttimerDialog.super.dismiss();
            }
        }, anim.getDuration());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while contentView is not clickable, that is, from the start of dismiss()
        // until the next show(). This prevents a second close during the exit animation.
        if (this.contentView.isClickable()) {
            super.onBackPressed();
        }
    }

}
