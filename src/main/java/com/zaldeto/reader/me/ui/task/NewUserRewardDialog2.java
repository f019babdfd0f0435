/*
 * Shows a full-screen reward popup with the given value as text; a tap anywhere on the content
 * area closes it, and show picks the background from the reward type.
 */
package com.zaldeto.reader.me.ui.task;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.task.Task;

public class NewUserRewardDialog2 extends FullScreenDialog {

    private View contentView;
    private int rewardType;

    public NewUserRewardDialog2(Context context, int value, int rewardType) {
        super(context);

        // Kept for show, which sets the background each time the dialog appears.
        this.rewardType = rewardType;
        contentView = findViewById(R.id.fl_content);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewUserRewardDialog2.this.dismiss();
            }
        });

        TextView rewardText = (TextView) findViewById(R.id.tv_reward);
        // The value appears as plain decimal digits, with no unit or formatting.
        rewardText.setText(String.valueOf(value));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_new_user_reward;
    }

    @Override
    public void show() {
        super.show();

        // The sign-in task selects the sign-in background. Every other type gets the winning
        // background.
        if (rewardType == Task.EVERYDAY_SIGN)
            contentView.setBackgroundResource(R.mipmap.pop_sign_successfully);
        else
            contentView.setBackgroundResource(R.mipmap.pop_winning);
    }
}
