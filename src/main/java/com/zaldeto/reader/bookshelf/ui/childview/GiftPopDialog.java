/*
 * Shows a promotional popup whose background depends on the discount in the given gift state.
 * Tapping the content opens the recharge gift centre on a tab chosen by the state's activity id,
 * then closes the popup. A null state dismisses the dialog right away and skips all view setup.
 */
package com.zaldeto.reader.bookshelf.ui.childview;

import android.content.Context;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.push.GiftManager;
import com.zaldeto.reader.me.ui.activity.RechargeGiftCenterActivity;
import com.zaldeto.reader.me.ui.task.FullScreenDialog;

public class GiftPopDialog extends FullScreenDialog {

    public GiftPopDialog(Context context, final GiftManager.GiftState state) {
        super(context);
        if (state == null) {
            dismiss();
            return;
        }
        // A discount of 2 selects pop_discount; any other value falls back to pop_discount_7.
        if (state.getDiscount() == 2) {
            findViewById(R.id.ll_content).setBackgroundResource(R.mipmap.pop_discount);
        } else {
            findViewById(R.id.ll_content).setBackgroundResource(R.mipmap.pop_discount_7);
        }
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tabName = "";
                // Activity id 2002 opens tab "gift2" and 2003 opens "gift5"; any other id passes
                // an empty tab name.
                if (state.getActivityId() == 2002) {
                    tabName = "gift2";
                } else if (state.getActivityId() == 2003) {
                    tabName = "gift5";
                }

                RechargeGiftCenterActivity.start(getContext(), tabName);
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_charge_activity;
    }

}
