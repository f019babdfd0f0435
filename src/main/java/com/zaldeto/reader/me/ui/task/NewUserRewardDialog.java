package com.zaldeto.reader.me.ui.task;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaldeto.reader.R;
import com.zaldeto.reader.me.ui.activity.NewUserTaskCenterActivity;

/**
 * Shown once after the survey: tells a new user of the new-user tasks; the tap on the card opens
 * the new-user task centre, the close button only closes.
 */
public class NewUserRewardDialog extends FullScreenDialog {

    public NewUserRewardDialog(final Context context) {
        super(context);
        findViewById(R.id.tv_new_user_reward_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, NewUserTaskCenterActivity.class));
                dismiss();
            }
        });
        findViewById(R.id.iv_new_user_reward_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_new_user_welcome;
    }
}
