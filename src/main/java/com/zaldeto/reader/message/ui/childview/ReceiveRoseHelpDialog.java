/*
 * Full-screen help dialog whose layout comes from getLayoutId; the constructor wires the close
 * icon to dismiss and fills in the message text.
 */
package com.zaldeto.reader.message.ui.childview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class ReceiveRoseHelpDialog extends FullScreenDialog implements View.OnClickListener {

    public ReceiveRoseHelpDialog(Context context) {
        super(context);
        // findViewById works here only if the base constructor has already set the content from
        // getLayoutId.
        findViewById(R.id.iv_close).setOnClickListener(this);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        // The string resource is formatted with the fixed integer 2 as its argument.
        tvMessage.setText(
                context.getString(R.string.tv_chat_activity_receive_rose_help_dlg_message, Integer.valueOf(2)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_receive_rose_help;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

}
