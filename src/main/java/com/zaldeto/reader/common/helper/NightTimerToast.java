/*
 * Shows a toast-like popup that counts down before switching the reader between day and night
 * mode. FloatingPopup drives the countdown through onTick; ticks before the limit post a message
 * to a static Handler that rewrites the title with the seconds left, and reaching the limit
 * dismisses the popup. On dismissal the mode is saved to the read config and broadcast, unless the
 * cancel button was tapped first.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.widget.FloatingPopup;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.common.config2.UserDataStore;

/**
 * 定时日夜间切换提醒
 */
public class NightTimerToast implements FloatingPopup.PopupListener, FloatingPopup.CountdownListener {
    private static final int messageCountdown = 1001;
    private static final int countdownSeconds = 5;
    private final FloatingPopup popup;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the toast must be
     * created on a thread that has one.
     */
    private final Handler handler = new CountdownHandler();
    private Context context;
    private boolean nightMode;
    /**
     * Set only by the cancel button; it stops onDismiss from applying the mode.
     */
    private boolean cancelled = false;

    private View contentView;


    public static NightTimerToast create(Context context, boolean nightMode) {
        return new NightTimerToast(context, nightMode);
    }

    private NightTimerToast(Context context, boolean nightMode) {
        this.context = context;
        this.nightMode = nightMode;

        initContent(context);

        popup = new FloatingPopup(this, contentView, R.style.toast_anim);
        popup.setCountdownEnabled(true);
        popup.setListener(this);
    }

    private void initContent(Context context) {
        contentView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_nighttimer, null);

        TextView mTitle = (TextView) contentView.findViewById(R.id.tv_title);
        TextView mCancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        // The title starts at the full countdownSeconds; nightMode picks the switch-on or
        // switch-off wording.
        mTitle.setText(nightMode ?
                this.context.getString(R.string.format_tip_nighttimer_open, countdownSeconds) :
                this.context.getString(R.string.format_tip_nighttimer_close, countdownSeconds));
        mCancel.setText(nightMode ?
                this.context.getString(R.string.tv_nighttimer_cancel_open) :
                this.context.getString(R.string.tv_nighttimer_cancel_close));
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                // Dismissal still ends in onDismiss, which sees cancelled and leaves the config
                // alone.
                popup.dismissDelayed(50);
            }
        });
    }

    @Override
    public void onShow() {
        popup.show();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onTick(int tick) {
        // E.g. with 5 seconds, tick 2 shows 3 seconds left and tick 5 dismisses.
        if (tick - countdownSeconds >= 0) {
            popup.dismiss();
        } else {
            // 更新ui
            Message msg = handler.obtainMessage(messageCountdown);
            // The toast travels in msg.obj because the handler class is static and holds no outer
            // reference.
            msg.obj = this;
            msg.arg1 = tick;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDismiss() {
        if (!cancelled) {
            ReadConfig readConfig = UserDataStore.getInstance().getReadConfig();
            readConfig.setNight(nightMode);
            UserDataStore.getInstance().saveReadConfig(readConfig);
            // Sent after the config is saved, so receivers reading it see the new mode.
            context.sendBroadcast(new Intent("ACTION_BY_NIGHTTIMER"), null);
        }
    }

    private static class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages carrying anything but a toast are ignored.
            if (msg.obj == null || !(msg.obj instanceof NightTimerToast)) {
                return;
            }
            NightTimerToast toast = (NightTimerToast) msg.obj;
            switch (msg.what) {
                case messageCountdown:
                    int tick = msg.arg1;
                    TextView mTitle = (TextView) toast.contentView.findViewById(R.id.tv_title);
                    mTitle.setText(toast.nightMode ?
                            toast.context.getString(R.string.format_tip_nighttimer_open, countdownSeconds - tick) :
                            toast.context.getString(R.string.format_tip_nighttimer_close, countdownSeconds - tick));
                    break;
                default:
                    break;
            }
        }
    }
}
