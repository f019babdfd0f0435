/*
 * Explains a task-center task before the user goes to do it. The constructor keeps the task and
 * callback and wires the cancel and go buttons, show fills the title, picture and description for
 * the task's id, and dismiss records the never-remind choice. Pressing go dismisses first and then
 * hands the task to the OnTaskActionListener.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskHandler;
import com.zaldeto.reader.me.ui.activity.TaskCenterActivity;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class TaskGuideDialog extends FullScreenDialog implements View.OnClickListener {

    private TaskCenterActivity.OnTaskActionListener taskCallback;

    private ImageView iconView;
    private TextView titleView;
    private TextView infoView;
    private CheckBox neverRemindCheckBox;
    private TextView cancelButton;
    private TextView goButton;

    /**
     * May be null; show then leaves the layout's default texts and dismiss skips the never-remind
     * step.
     */
    private Task task;


    public TaskGuideDialog(Context context, Task task, TaskCenterActivity.OnTaskActionListener listener) {
        super(context);
        taskCallback = listener;
        this.task = task;

        iconView = (ImageView) findViewById(R.id.iv_guide_hint);
        titleView = (TextView) findViewById(R.id.tv_title);
        infoView = (TextView) findViewById(R.id.tv_info);
        neverRemindCheckBox = (CheckBox) findViewById(R.id.cb_never_remind);
        cancelButton = (TextView) findViewById(R.id.tv_btn_cancel);
        goButton = (TextView) findViewById(R.id.tv_btn_go);
        cancelButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_task_guide;
    }

    @Override
    public void show() {
        // Views are filled after super.show, on every show, from the task's current title and id.
        super.show();

        if (task == null) {
            return;
        }

        titleView.setText(task.getTitle());

        // Ids not listed keep the layout's default icon visibility, description and go text; only
        // the title changes.
        switch (task.getTaskId()) {
            case Task.EVERYDAY_SHARE:
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.mipmap.task_guide_image_share);
                infoView.setText(R.string.dialog_task_guide_share);
                break;

            case Task.EVERYDAY_BUY_BOOK:
                iconView.setVisibility(View.GONE);
                infoView.setText(R.string.dialog_task_guide_order);
                // For the buy-book task the go text points to the bookshelf for VIP accounts and
                // to charging otherwise.
                if (UserAccountManager.getInstance().isVip()) {
                    goButton.setText(R.string.dialog_task_guide_go_bookshelf);
                } else {
                    goButton.setText(R.string.dialog_task_guide_go_charge);
                }
                break;

            case Task.EVERYDAY_READTIME:
                iconView.setVisibility(View.GONE);
                infoView.setText(R.string.dialog_task_guide_read_time);
                break;

            case Task.EVERYDAY_REWARDNOVEL:
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.mipmap.task_guide_image_praise);
                infoView.setText(R.string.dialog_task_guide_reward);
                break;

            case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS5:
            case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS15:
            case Task.EVERYDAY_READ_BOOK_EXP_CHAPTERS25: {
                // Whatever count getDefaultReadChaptersCount returns for this task becomes the
                // format argument of the read-chapters string.
                int chaptersCount = TaskHandler.ins().getDefaultReadChaptersCount(task);
                iconView.setVisibility(View.GONE);
                infoView.setText(getContext().getString(R.string.dialog_task_guide_read_chapters, chaptersCount));
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_cancel:
                dismiss();
                break;
            case R.id.tv_btn_go:
                // Dismissed before the callback, so the never-remind choice is saved before the
                // task action starts.
                dismiss();
                if (taskCallback != null) {
                    taskCallback.onTaskSelected(task);
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after every path that ends in dismiss, including cancel and go; when the box is
        // ticked it stores false for this task id in AppConfigStore.
        if (task != null && neverRemindCheckBox.isChecked()) {
            AppConfigStore.getInstance().setTaskDialogShown(task.getTaskId(), false);
        }
    }
}
