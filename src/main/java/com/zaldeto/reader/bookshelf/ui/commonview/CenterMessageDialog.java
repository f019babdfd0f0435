/*
 * Centered confirm/cancel prompt. It uses the same setter-and-callback pattern as the bottom
 * variant and adds a CharSequence message setter and a way to swap the confirm callback without
 * changing its text. Touches outside the window do not close it, so the buttons or the back key
 * are the ways out. Each button tap runs the stored listener, if there is one, and then dismisses.
 */
package com.zaldeto.reader.bookshelf.ui.commonview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class CenterMessageDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    /**
     * Runs after initViews, so the views already exist. Only outside taps are blocked; cancelling
     * with the back key is left at the Dialog default.
     */
    public CenterMessageDialog(@NonNull Context context) {
        super(context, R.style.center_dialog);
        initViews();
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        setContentView(R.layout.dialog_center);

        configWindow();

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Requests fullscreen, so the dialog window hides the status bar. The width fills the screen
     * and the height wraps the layout.
     */
    private void configWindow() {
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams layoutParam = window.getAttributes();
        layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParam);
        window.getAttributes().gravity = Gravity.CENTER;

    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void setTitle(@StringRes int textResId) {
        titleView.setText(textResId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageRes(@StringRes int messageId) {
        messageView.setText(messageId);
    }

    /**
     * Takes a CharSequence, so spanned or styled text keeps its formatting, which the String
     * overload cannot carry.
     */
    public void setMessageText(CharSequence message) {
        messageView.setText(message);
    }

    public void setConfirmButton(String confirmText, View.OnClickListener listener) {
        confirmButton.setText(confirmText);
        confirmListener = listener;
    }

    /**
     * Replaces only the callback. The confirm text stays as the layout or an earlier setter left
     * it.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setConfirmButtonRes(@StringRes int messageId, View.OnClickListener listener) {
        confirmButton.setText(messageId);
        confirmListener = listener;
    }

    public void setCancelButton(String cancelText, View.OnClickListener listener) {
        cancelButton.setText(cancelText);
        cancelListener = listener;
    }

    public void setCancelButtonRes(@StringRes int messageId, View.OnClickListener listener) {
        cancelButton.setText(messageId);
        cancelListener = listener;
    }

    /**
     * Reads the listener fields at tap time, so setters called after show still take effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For both ids the listener runs first and dismiss follows. Only the two buttons are
            // wired to this listener, so the default case is not reached through them.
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
                default:
                    break;
            }
        }
    };

}
