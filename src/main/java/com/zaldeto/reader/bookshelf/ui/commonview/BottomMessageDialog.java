/*
 * Bottom-anchored confirm/cancel prompt. Callers set a title, a message and the two button texts
 * with their listeners, and a shared clickListener runs the matching listener and then dismisses.
 * Because both buttons use that one internal listener, replacing a callback only swaps the stored
 * field and never rewires the views.
 */
package com.zaldeto.reader.bookshelf.ui.commonview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class BottomMessageDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Null until set. A button whose listener is null only dismisses the dialog.
     */
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public BottomMessageDialog(Context context) {
        super(context, R.style.bottom_dialog);
        initViews();
    }

    /**
     * setContentView must come before the findViewById calls below, or they would find no views.
     * The window is pinned to the bottom edge at full width with content height.
     */
    private void initViews() {
        setContentView(R.layout.dialog_bottom_message);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Overrides Dialog.setTitle(int) so the text goes into the layout's own title view instead of
     * the window title.
     */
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
     * Only stores the listener. clickListener reads the field at tap time, so a later call
     * replaces the earlier callback even while the dialog is showing.
     */
    public void setConfirmButton(String confirmText, View.OnClickListener listener) {
        confirmButton.setText(confirmText);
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

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The caller's listener runs first with the tapped view, and then the dialog closes
            // whatever that listener did.
            switch (v.getId()){
                case R.id.tv_confirm:
                    if (confirmListener != null){
                        confirmListener.onClick(v);
                    }
                    dismiss();
                    break;
                case R.id.tv_cancel:
                    if (cancelListener != null){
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
