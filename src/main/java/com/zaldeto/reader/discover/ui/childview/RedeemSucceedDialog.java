/*
 * Shows a full-screen dialog after a successful redeem, with the message filled from the redeemed
 * count. Tapping the root layout or the confirm view closes it, and setTitleText can change the
 * title later.
 */
package com.zaldeto.reader.discover.ui.childview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class RedeemSucceedDialog extends FullScreenDialog {


    private final TextView titleView;

    public RedeemSucceedDialog(Context context, int count) {
        super(context);
        // These lookups run right after super(context), so they only find views if
        // FullScreenDialog has already set the content from getLayoutId() by then.
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvMsg.setText(getContext().getString(R.string.discover_redeemcode_succeed_msg_format, count));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_redeem_succeed;
    }

    public void setTitleText(int resId) {
        if (titleView != null)
            titleView.setText(resId);
    }
}
