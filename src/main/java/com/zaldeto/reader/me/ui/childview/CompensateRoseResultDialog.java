/*
 * Shows a full-screen result dialog whose confirm button first closes the dialog and then hands
 * the same click to an optional caller-supplied listener. Each call to show reports a view event
 * after the dialog appears.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

/**
 * 描述：女生活动页-娱乐补贴-完成任务-活动成功
 *
 */
public class CompensateRoseResultDialog extends FullScreenDialog {

    private View.OnClickListener confirmListener;

    /**
     * Closes the dialog before notifying the listener. With no listener set, the button only
     * closes the dialog.
     */
    private View.OnClickListener confirmClickHandler = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.tv_btn_confirm: {
                    dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(view);
                    }
                }
                break;
            }
        }
    };

    /**
     * The handler field is initialized before this constructor body runs, so it is ready to attach
     * here.
     */
    public CompensateRoseResultDialog(Context context) {
        super(context);
        View confirm = findViewById(R.id.tv_btn_confirm);
        confirm.setOnClickListener(confirmClickHandler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_girl_compensate_rose_task_result;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Reported after super.show(), so the event is sent once the dialog is on screen.
        StatReporter.reportEventPair(getContext(),
                "View",
                "name",
                "vdialog2");
    }
}
