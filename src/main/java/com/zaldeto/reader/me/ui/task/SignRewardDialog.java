/*
 * Shows the result of a sign-in: the constructor fills the sign, VIP and optional monthly reward
 * rows, and show() adds a line with the total available at the next sign-in. That total is read
 * through TaskManager from the daily sign task and the monthly task each time the dialog is shown,
 * plus the VIP amount kept from the constructor. Tapping the content area closes the dialog.
 */
package com.zaldeto.reader.me.ui.task;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;

/**
 * 签到成功后的奖励弹框
 */
public class SignRewardDialog extends FullScreenDialog {

    private View contentView;
    private TextView nextRewardText;

    /**
     * Kept for show(), which adds it to the next sign-in total.
     */
    private int vipReward;

    public SignRewardDialog(Context context, int reward, int vipReward, int monthReward) {
        super(context);
        contentView = findViewById(R.id.fl_content);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        TextView rewardView = (TextView) findViewById(R.id.tv_sign_reward);
        rewardView.setText(String.valueOf(reward));
        TextView vipInfoView = (TextView) findViewById(R.id.tv_vip_info);
        // With no level record, the VIP hint shows level 0 and the monthly hint shows level 1.
        GetUserLevelInfo levelInfo = UserDataStore.getInstance().getUserLevelInfo();
        vipInfoView.setText(getContext().getString(R.string.sign_vip_hint,levelInfo == null ? 0 : levelInfo.vipLevel));
        TextView vipRewardView = (TextView) findViewById(R.id.tv_vip_reward);
        vipRewardView.setText(String.valueOf(vipReward));
        // Only exactly 0 hides the monthly row; any other amount is shown.
        if (monthReward == 0) {
            //没有月签奖励时隐藏
            findViewById(R.id.ll_month_sign_content).setVisibility(View.GONE);
        } else {
            TextView monthInfoView = (TextView) findViewById(R.id.tv_level_info);
            monthInfoView.setText(getContext().getString(R.string.sign_month_reward_hint, levelInfo == null ? 1 : levelInfo.oriLevel));
            TextView monthRewardView = (TextView) findViewById(R.id.tv_level_reward);
            monthRewardView.setText(String.valueOf(monthReward));
        }

        nextRewardText = (TextView) findViewById(R.id.tv_sign_next_reward);
        this.vipReward = vipReward;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_daily_sign_reward;
    }

    @Override
    public void show() {
        super.show();
        //显示下次签到可以拿到的奖励
        int nextReward = 0;
        int curMonthSignDays = 0;
        Task task = TaskManager.ins().getTask(Task.EVERYDAY_SIGN);
        if (task != null) {
            nextReward = task.getNextReward();
            curMonthSignDays = task.getCurMonthSignCount();
        }
        int nextMonthReward = 0;
        Task monthTask = TaskManager.ins().getTask(Task.SIGN_LEVEL_PACK);
        // The monthly reward counts toward the next total only while that task is unfinished and
        // this month already has at least 13 sign days.
        if (monthTask != null && monthTask.getStatus() != Task.TASK_STATUS_FINISHED && curMonthSignDays >= 13) {
            nextMonthReward = monthTask.getCurReward();
        }
        // Example: a next daily reward of 15, VIP 5 and monthly 0 gives 20, and the first "20" in
        // the hint text is colored. A total of 0 or less hides the line.
        int totalReward = nextReward + vipReward + nextMonthReward;
        if (totalReward > 0) {
            String totalRewardStr = String.valueOf(totalReward);
            String nextTip = getContext().getString(R.string.sign_next_reward_hint, totalRewardStr);
            SpannableString ss = new SpannableString(nextTip);
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.yellow_FFA313));
            ss.setSpan(span, nextTip.indexOf(totalRewardStr), nextTip.indexOf(totalRewardStr) + totalRewardStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nextRewardText.setText(ss);
            nextRewardText.setVisibility(View.VISIBLE);
        } else {
            nextRewardText.setVisibility(View.GONE);
        }
    }
}
