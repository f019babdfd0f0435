/*
 * Bottom sheet for reading the current page aloud, with start/stop, speech speed, male or female
 * voice and a sleep timer. It reads and writes the shared ReadConfig through UserDataStore and
 * drives the ListenController singleton, which keeps the playback and timer state. Once the
 * slide-in animation ends it pauses any playing speech and works out the seconds left on the
 * timer. Closing it resumes paused speech with that remaining time. Speed and voice changes pause,
 * then resume or start playback and save the config. The timer picker calls refresh() after a
 * choice so the countdown label is recomputed.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.readview.GenuineBookReadView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.cache.ListenController;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.activity.BaseReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineViewManager;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;

import java.util.Calendar;

/**
 * <功能描述>听书主弹窗
 *
 */
public class ListenBookDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    private final int type = 1;

    private Context context;
    private BaseReadActivity readActivity;
    private final UserDataStore readSettings;
    private ReadConfig readConfig;

    private View rootView;
    private LinearLayout bottomLayout;

    private TextView titleTipText;
    private TextView timerText;
    private ListenTimerDialog timerDialog;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private TextView startOrEndText;

    // 听书管理器
    private ListenController ttsManager;
    // 剩余时间
    private long remainingSeconds;
    // 刷新剩余时间倒计时
    private Handler countdownHandler = new Handler() {
        // Each message 1 counts remainingSeconds down by one, redraws the label and posts itself
        // again a second later, so the countdown keeps running until removeMessages(1) is called;
        // e.g. 125 becomes 124 and shows 02:04.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                remainingSeconds--;
                updateTimerText(remainingSeconds);
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * Copies the saved voice and speed into the shared ListenController before any playback, then
     * builds the layout through the overridden setContentView, which ignores the 0 passed to it.
     */
    public ListenBookDialog(BaseReadActivity readActivity) {
        super(readActivity, R.style.ListenBookDialogStyle);
        // 全屏状态下隐藏状态栏
        if (getWindow() != null) {
            if (UserDataStore.getInstance().getReadConfig().isFullscreen()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // Animations are loaded with the application context, while views are inflated with the
        // activity.
        context = ZaldeToApplication.getAppContext();

        this.readActivity = readActivity;
        readSettings = UserDataStore.getInstance();
        readConfig = readSettings.getReadConfig();

        timerDialog = new ListenTimerDialog(this.readActivity, this);
        ttsManager = ListenController.getInstance();
        // The male value selects VOICE_XIAOYU; any other stored value selects VOICE_XIAOYAN.
        ttsManager.setVoiceName(readConfig.getListenVoice() == ReadConfig.LISTEN_VOICE_MALE ? ListenController.VOICE_XIAOYU : ListenController.VOICE_XIAOYAN);
        ttsManager.setSpeed(readConfig.getListenSpeed());
        setCanceledOnTouchOutside(true);
        setContentView(0);
    }

    /**
     * All three overloads ignore their argument and build the fixed listen layout through
     * initView.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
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
     * Inflates the listen layout, hooks its controls to this dialog and sets them from readConfig;
     * a tap that reaches the root view closes the dialog.
     */
    public void initView() {
        rootView = View.inflate(readActivity, R.layout.dialog_listen_book, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        // Calls super because this class's own setContentView would call initView again and
        // recurse.
        super.setContentView(rootView);

        titleTipText = (TextView) findViewById(R.id.tv_title_tip);
        timerText = (TextView) findViewById(R.id.tv_timer);
        timerText.setOnClickListener(this);
        SeekBar speedSeek = (SeekBar) findViewById(R.id.sb_speed);
        speedSeek.setOnSeekBarChangeListener(this);
        // The seek bar progress is the stored speed value itself, with no scaling.
        speedSeek.setProgress(readConfig.getListenSpeed());
        maleRadio = (RadioButton) findViewById(R.id.rb_male_voice);
        femaleRadio = (RadioButton) findViewById(R.id.rb_female_voice);
        // 初始化单选按钮状态
        if (readConfig.getListenVoice() == ReadConfig.LISTEN_VOICE_MALE) {
            maleRadio.setChecked(true);
            // The listener is added after setChecked, so setting the starting state does not fire
            // onCheckedChanged; only the button that starts checked gets it.
            maleRadio.setOnCheckedChangeListener(this);
        } else if (readConfig.getListenVoice() == ReadConfig.LISTEN_VOICE_FEMALE) {
            femaleRadio.setChecked(true);
            femaleRadio.setOnCheckedChangeListener(this);
        }
        startOrEndText = (TextView) findViewById(R.id.tv_start_or_end);
        startOrEndText.setOnClickListener(this);
    }

    /**
     * Start/stop acts on the controller's current state, relabels the button, saves the config and
     * closes the dialog; the timer label opens the timer picker instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start_or_end) {
            if (ttsManager.isPlaying()) {
                // 结束播放
                ttsManager.stop();
            } else {
                // 开始播放
                startListening();
            }
            updateStartButton();
            readSettings.saveReadConfig(readConfig);
            // 关闭弹窗
            dismiss();
        } else if (v.getId() == R.id.tv_timer) {
            // 定时设置
            timerDialog.show();
        }
    }

    @Override
    public void show() {
        // dismiss() clears clickability to block back presses during the exit animation, so it is
        // turned back on here.
        rootView.setClickable(true);
        super.show();
        // The state update runs only in onAnimationEnd, so speech keeps playing until the slide-in
        // finishes and is then paused while the dialog is up.
        if (bottomLayout != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_in);
            rootView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 弹出动画结束后操作
                    if (ttsManager.isPlaying()) {
                        ttsManager.pause();
                    }
                    Calendar timerEndTime = ttsManager.getTimerEnd();
                    updateRemainingTime(timerEndTime, ttsManager.getTimerOption());
                    updateTimerText(remainingSeconds);
                    updateStartButton();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Turns the timer end into whole seconds from now by integer division, e.g. an end 90500 ms
     * ahead gives 90; the unlimited option gives -1 and a past end gives a negative value.
     * timerEndTime must be non-null unless the option is unlimited.
     */
    private void updateRemainingTime(Calendar timerEndTime, int timerOption) {
        if (timerOption == ListenController.TimerOption.TIMER_UNLIMITED) {
            remainingSeconds = -1;
        } else {
            remainingSeconds = (timerEndTime.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        }
    }

    /**
     * Speed is applied only when the thumb is released, in onStopTrackingTouch, so dragging does
     * not restart speech at every step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves the new speed, pauses any active playback so it resumes with the new setting, or
     * starts playback and the countdown if nothing was paused.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        readConfig.setListenSpeed(seekBar.getProgress());
        ttsManager.setSpeed(readConfig.getListenSpeed());
        if (ttsManager.isActive()) {
            ttsManager.pause();
        }
        if (ttsManager.isPaused()) {
            resumeListening();
        } else {
            startListening();
            // Removing pending messages before posting keeps one countdown running, since each
            // message posts itself again.
            countdownHandler.removeMessages(1);
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
        updateStartButton();
        readSettings.saveReadConfig(readConfig);
    }

    /**
     * Maps the checked button to a stored voice and a controller voice name, then uses the same
     * pause, then resume or start flow as the speed change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (maleRadio.isChecked()) {
            readConfig.setListenVoice(ReadConfig.LISTEN_VOICE_MALE);
            ttsManager.setVoiceName(ListenController.VOICE_XIAOYU);
        } else if (femaleRadio.isChecked()) {
            readConfig.setListenVoice(ReadConfig.LISTEN_VOICE_FEMALE);
            ttsManager.setVoiceName(ListenController.VOICE_XIAOYAN);
        }
        if (ttsManager.isActive()) {
            ttsManager.pause();
        }
        if (ttsManager.isPaused()) {
            resumeListening();
        } else {
            startListening();
            countdownHandler.removeMessages(1);
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
        updateStartButton();
        readSettings.saveReadConfig(readConfig);
    }

    /**
     * Plays only when the activity allows listening and, for the genuine reader, the current page
     * is absent or not locked; otherwise a toast is shown. A positive remainingSeconds sets the
     * end that many seconds from now, e.g. 300 gives now plus 300000 ms; zero or below uses the
     * unlimited end.
     */
    private void startListening() {
        // 可听书且当前页允许听书时才启动播放
        if (readActivity.eventManager.canListen() && (!(readActivity instanceof GenuineReadActivity)
                || ((GenuineBookReadView) ((GenuineViewManager) ((GenuineReadActivity) readActivity).viewManager)
                .getReadView()).getCurPageData() == null
                || !((GenuineBookReadView) ((GenuineViewManager) ((GenuineReadActivity) readActivity).viewManager)
                .getReadView()).getCurPageData().locked)) {
            Calendar timerEndTime = null;
            // 播放
            if (remainingSeconds <= 0) {
                timerEndTime = ListenController.computeTimerEnd(ListenController.TimerOption.TIMER_UNLIMITED);
            } else {
                timerEndTime = Calendar.getInstance();
                timerEndTime.setTimeInMillis(timerEndTime.getTimeInMillis() + remainingSeconds * 1000);
            }
            // The timer option passed on is the picker's selected row, not the controller's
            // current option.
            ttsManager.playWithTimer(readActivity.viewManager.getReadView().getCurPageData(), timerEndTime,
                    timerDialog.getSelectedPosition());
        } else {
            ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.tip_listen_book_currpage_cannot_listen);
        }
    }

    /**
     * Rebuilds the end time from remainingSeconds in the same way as startListening, keeps the
     * controller's current timer option and restarts the countdown messages.
     */
    private void resumeListening() {
        // 继续
        Calendar timerEndTime = null;
        if (remainingSeconds <= 0) {
            timerEndTime = ListenController.computeTimerEnd(ListenController.TimerOption.TIMER_UNLIMITED);
        } else {
            timerEndTime = Calendar.getInstance();
            timerEndTime.setTimeInMillis(timerEndTime.getTimeInMillis() + remainingSeconds * 1000);
        }
        ttsManager.resumeWithTimer(timerEndTime, ttsManager.getTimerOption());
        countdownHandler.removeMessages(1);
        countdownHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * The label follows the controller's playing state, so call this after any start, stop or
     * pause.
     */
    private void updateStartButton() {
        if (ttsManager.isPlaying()) {
            startOrEndText.setText(readActivity.getString(R.string.listen_book_end));
        } else {
            startOrEndText.setText(readActivity.getString(R.string.listen_book_start));
        }
    }

    /**
     * Resumes paused speech, stops the countdown, blocks back presses and plays the slide-out
     * animation. The real dismiss runs after the animation's duration, and only if the dialog is
     * still showing and the activity is not finishing.
     */
    @Override
    public void dismiss() {
        if (ttsManager.isPaused()) {
            resumeListening();
        }
        countdownHandler.removeMessages(1);
        rootView.setClickable(false);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dlg_bottom_out);
        if (rootView != null) {
            rootView.startAnimation(animation);
        }
        readSettings.saveReadConfig(readConfig);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing() && readActivity != null && !readActivity.isFinishing()) {
                    ListenBookDialog.super.dismiss();
                }
            }
        }, animation.getDuration());
    }

    /**
     * Back is ignored while rootView is not clickable, from the start of dismiss() until the next
     * show().
     */
    @Override
    public void onBackPressed() {
        if (rootView.isClickable()) {
            super.onBackPressed();
        }
    }

    /**
     * 点击定时选择后刷新页面状态
     */
    public void refresh() {
        // While playing, the countdown restarts from the controller's timer end and ticks only for
        // a limited option. Otherwise remainingSeconds comes from the picker's row, so the next
        // start uses that duration.
        if (ttsManager.isPlaying()) {
            updateRemainingTime(ttsManager.getTimerEnd(), ttsManager.getTimerOption());
            countdownHandler.removeMessages(1);
            if (ttsManager.getTimerOption() != ListenController.TimerOption.TIMER_UNLIMITED) {
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } else {
            // 非播放状态下开始定时
            updateRemainingTime(ListenController.computeTimerEnd(timerDialog.getSelectedPosition()),
                    timerDialog.getSelectedPosition());
        }
        updateTimerText(remainingSeconds);
        updateStartButton();
        timerText.invalidate();
        startOrEndText.invalidate();
    }

    /**
     * Zero or below shows the plain timer label; otherwise mm:ss with minutes not capped at 59,
     * e.g. 3725 shows 62:05.
     */
    private void updateTimerText(long remainingSeconds) {
        if (remainingSeconds <= 0) {
            timerText.setText(readActivity.getString(R.string.listen_book_timer));
        } else {
            timerText.setText(
                    String.format("%02d", remainingSeconds / 60) + ":" + String.format("%02d", remainingSeconds % 60));
        }
    }
}
