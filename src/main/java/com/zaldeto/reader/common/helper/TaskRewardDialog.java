/*
 * Dialog announcing a task reward with a title, a styled message, a button leading to a task
 * center, and automatic dismissal. showDelayed shows it at once and queues an auto-dismiss message
 * on a Handler whose callback is the dialog itself; dismiss removes that message so it cannot fire
 * after a manual close.
 */
package com.zaldeto.reader.common.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;

/**
 * 任务奖励Dialog
 */

public class TaskRewardDialog extends Dialog implements Handler.Callback {

  /**
   * Only used as the message code for the auto-dismiss.
   */
  private static final int MSG_AUTO_DISMISS = 0x12C;
  private Context context;
  private String title;
  private SpannableStringBuilder message;

  private TextView taskCenterButton;

  /**
   * Binds to the constructing thread's Looper, so the dialog must be built on a thread that has
   * one.
   */
  private Handler handler = new Handler(this);

  public TaskRewardDialog(@NonNull Context context, String title, SpannableStringBuilder message) {
    super(context, R.style.center_dialog);
    this.context = context;
    this.title = title;
    this.message = message;
    initViews();
  }

  private void initViews() {

    setContentView(R.layout.dialog_task);
    initWindow();

    View rootView = findViewById(R.id.root_view);
    TextView tvTitle = (TextView) findViewById(R.id.tv_title);
    TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
    taskCenterButton = (TextView) findViewById(R.id.tv_to_task_center);

    tvTitle.setText(title);
    tvMsg.setText(message);
    taskCenterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (context == null || !(context instanceof Activity) || !ActivityUtils.isActivityFinishing((Activity) context)) {
          // Opens the new-user task center while TaskManager is in new-user mode, else the regular
          // one.
          ActivityUtils.startActivity((Activity) context, TaskManager.ins().isInNewUserTaskMode() ? NewUserTaskCenterActivity.class : TaskCenterActivity.class);
          dismiss();
        }

      }
    });

    // Tapping anywhere on the root view closes the dialog.
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void setTaskCenterVisible(boolean visible) {
    if (this.taskCenterButton != null) {
      this.taskCenterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  private void initWindow() {
    Window window = getWindow();
    // The window is fullscreen, spans the full width and wraps its content height.
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(layoutParams);
    window.getAttributes().gravity = Gravity.CENTER;

  }

  public void showDelayed(int mills) {
    super.show();
    // mills is how long the dialog stays up before closing itself, not a delay before showing.
    handler.sendEmptyMessageDelayed(MSG_AUTO_DISMISS, mills);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    handler.removeMessages(MSG_AUTO_DISMISS);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Skipped while the host activity is finishing, so no dismiss runs against a closing window.
    if (context != null && context instanceof Activity && ActivityUtils.isActivityFinishing((Activity) context)) {
      return false;
    }

    switch (msg.what) {
      case MSG_AUTO_DISMISS:
        dismiss();
        break;
    }
    return false;
  }
}
