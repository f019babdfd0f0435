/*
 * Shows a full-screen expiry notice with a close button and a go-to-task button; each click goes
 * to the listener when one was given and otherwise just closes the dialog.
 */
package com.zaldeto.reader.me.ui.task;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class NewUserExpireDialog extends FullScreenDialog {
    private TextView messageView;

    public NewUserExpireDialog(Context context, final ExpireDialogListener listener) {
        super(context);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, closing the dialog is left to onClose; the dialog dismisses
                // itself only when no listener was passed.
                if (listener != null)
                    listener.onClose();
                else
                    NewUserExpireDialog.this.dismiss();
            }
        });

        findViewById(R.id.tv_gotask_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onGoTask();
                else
                    NewUserExpireDialog.this.dismiss();
            }
        });

        messageView = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    public void show() {
        super.show();

        // The hint is rebuilt on each show; its characters at indexes 2 to 8 get the yellow color,
        // so the string must be at least nine characters long or setSpan throws.
        String text = getContext().getString(R.string.activity_expire_hint);
        int color = getContext().getResources().getColor(R.color.yellow_FFA313);
        SpannableStringBuilder highlightText = new SpannableStringBuilder(text);
        highlightText.setSpan(new ForegroundColorSpan(color), 2, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        messageView.setText(highlightText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_new_user_expire;
    }

    public interface ExpireDialogListener {
        void onClose();

        void onGoTask();
    }
}
