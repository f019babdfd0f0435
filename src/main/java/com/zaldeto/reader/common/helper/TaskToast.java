/*
 * Shows a titled task message in one of three ways chosen by mode: a bottom Toast, an animated
 * ToastPopupWindow, or a TaskRewardDialog over the top activity. The constructor reached through
 * create runs applyMode with MODE_DIALOG. That falls back to MODE_TOAST when no activity is on top
 * or the top one is a GenuineReadActivity. Callers may call applyMode again to switch mode, and
 * setPersistent, before show dispatches on whatever mode is set at that point.
 */
package com.zaldeto.reader.common.helper;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.baselib.widget.ToastPopupWindow;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.common.base.ActivityStack;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TaskToast implements ToastPopupWindow.Callback, ToastPopupWindow.OnStateChangedListener {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ToastStyle {

    }

    /**
     * Default mode. The top activity is read twice: once in applyMode to decide the Toast
     * fallback, and again when show builds the dialog on it.
     */
    public static final int MODE_DIALOG = 1001;

    public static final int MODE_TOAST = 1002;// 普通的Toast.

    public static final int MODE_WINDOW = 1003;// 一个弹出框,动画.

    private static final int DISPLAY_DURATION = 3000;// 显示的时间.

    private int mode = MODE_DIALOG;

    private ToastPopupWindow popupWindow;
    private Toast toast;
    private SpannableStringBuilder message;
    private View view;
    private String title;
    private Context context;
    /**
     * Read only on the dialog path, where show passes it to setTaskCenterVisible, so it has to be
     * set before show.
     */
    private boolean persistent;

    private TaskToast(Context context, String title, SpannableStringBuilder message) {
        this.context = context;
        this.title = title;
        this.message = message;
        applyMode(mode);
    }

    public static TaskToast create(Context context, String title, SpannableStringBuilder msg) {
        return new TaskToast(context, title, msg);
    }

    /**
     * Relies on title and message, which the constructor assigns before applyMode runs. Inflating
     * with a null parent means the layout root's layout parameters are not applied.
     */
    private void inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.toast_task, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        tvTitle.setText(title);
        tvMsg.setText(message);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the popup content dismisses it early. popupWindow is assigned in
                // applyMode right after this method returns, before any click can arrive.
                popupWindow.dismiss(50L);
            }
        });
    }

    @Override
    public void show() {
        if (mode == MODE_TOAST) {
            toast.show();
        } else if (mode == MODE_WINDOW) {
            popupWindow.show(DISPLAY_DURATION);
        } else {
            TaskRewardDialog taskRewardDialog = new TaskRewardDialog(ActivityStack.getInstance().getTopActivity(), title,
                    message);
            taskRewardDialog.setTaskCenterVisible(persistent);
            taskRewardDialog.showDelayed(DISPLAY_DURATION);
        }
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void applyMode(int mode) {
        this.mode = mode;
        if (mode == MODE_TOAST) {
            // Only the plain characters of message reach the Toast, since toString drops any spans
            // the SpannableStringBuilder carries.
            toast = BottomToast.makeBottomToast(context, message.toString());
        } else if (mode == MODE_WINDOW) {
            inflateView(context);
            popupWindow = new ToastPopupWindow(this, view, R.style.toast_anim);
            popupWindow.setTouchable(true);
            popupWindow.setOnStateChangedListener(this);
        } else {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            // 没有界面或在阅读界面时显示Toast,否则显示弹出窗口.
            if (topActivity == null || topActivity instanceof GenuineReadActivity) {
                // Re-entering applyMode sets mode to MODE_TOAST and builds the Toast, so show then
                // takes the Toast branch.
                applyMode(MODE_TOAST);
            }
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onDismiss() {

    }
}
