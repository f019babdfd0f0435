/*
 * Shows a message with confirm and cancel buttons in a dialog centered in its window. The
 * constructor inflates the layout and binds both buttons to one shared click handler, so text and
 * callbacks can be set at any time afterwards. A click runs the stored callback for that button,
 * if there is one, then dismisses the dialog.
 */
package com.zaldeto.reader.common.ui.commonview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldeto.reader.R;

/**
 * 居中的对话框
 */
public class CenterMessageDialog extends Dialog {
    private TextView tvMessage;
    private TextView tvConfirm;
    private TextView tvCancel;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public CenterMessageDialog(Context context) {
        super(context, R.style.BaseDialog);
        // Outside taps leave the dialog open, and only the two buttons go through the stored
        // callbacks.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        this.setContentView(R.layout.dialog_center_message);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        tvMessage = (TextView) findViewById(R.id.tv_message);

        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        // Both buttons share buttonClickListener, which tells them apart by view id. Caller
        // listeners are kept in fields rather than set on the views, so a dismiss follows every
        // button click.
        tvConfirm.setOnClickListener(buttonClickListener);
        tvCancel.setOnClickListener(buttonClickListener);
    }


    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * TextView takes this int as a string resource id, not as a number to print.
     */
    public void setMessage(int message) {
        tvMessage.setText(message);
    }

    /**
     * 设置确定按钮
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        tvConfirm.setText(text);
        confirmListener = listener;
    }

    /**
     * Replaces only the callback, so the button keeps the text from the layout or from an earlier
     * call.
     */
    public void setConfirmListener(View.OnClickListener listener){
        confirmListener = listener;
    }

    /**
     * 设置确定按钮
     */
    public void setConfirmButton(int text, View.OnClickListener listener) {
        tvConfirm.setText(text);
        confirmListener = listener;
    }

    /**
     * 设置取消按钮
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        tvCancel.setText(text);
        cancelListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    /**
     * 设置取消按钮
     */
    public void setCancelButton(int text, View.OnClickListener listener) {
        tvCancel.setText(text);
        cancelListener = listener;
    }

    /**
     * The caller's listener runs first and dismiss always follows, so a callback cannot keep the
     * dialog open. With a null listener, a click only dismisses the dialog.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm:
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                    dismiss();
                    break;
                case R.id.tv_cancel:
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dismiss();
                    break;
            }
        }
    };

}
