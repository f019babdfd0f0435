/*
 * Shows the result prompt after a rose is sent and reports a vdialog1 view event each time it is
 * shown; the close icon and the OK button share one listener that dismisses and then forwards the
 * click to an optional callback.
 */
package com.zaldeto.reader.me.ui.childview;

import android.content.Context;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

/**
 * 送玫瑰结果弹出界面
 *
 */
public class PostGiftRoseResultDialog extends FullScreenDialog {

    /**
     * Handles both buttons alike, so a caller set through setOkClickListener runs after dismissal
     * whether the user pressed OK or close.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                case R.id.tv_btn_ok:
                    dismiss();
                    if (okClickListener != null) {
                        okClickListener.onClick(v);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnClickListener okClickListener;


    public PostGiftRoseResultDialog(Context context) {
        super(context);
        findViewById(R.id.iv_close).setOnClickListener(buttonClickListener);
        findViewById(R.id.tv_btn_ok).setOnClickListener(buttonClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_post_gift_rose_result;
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    @Override
    public void show() {
        super.show();
        // Reported after super.show, so only a dialog that was actually shown is counted.
        StatReporter.reportEventPair(getContext(), "View", "name", "vdialog1");
    }
}
