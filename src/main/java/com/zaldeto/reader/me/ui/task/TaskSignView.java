/*
 * Draws an eight-cell strip of daily sign-in rewards from the everyday-sign task. Each cell gets a
 * day label, a state mask, a reward icon and, on box days, a tip. refreshSignState works out where
 * today falls in the 7-day reward cycle and which cell shows it. Each per-cell helper then derives
 * its content from that cell's offset to today. The sign button reflects whether today is signed
 * and whether any sign lottery task is left, and the strip moves only under code, through
 * animateScrollThenRefresh.
 */
package com.zaldeto.reader.me.ui.task;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;

import java.util.Arrays;
import java.util.List;

public class TaskSignView extends LinearLayout implements View.OnClickListener {

    private TextView[] dayTexts; //每天的文案（8天）
    private ImageView[] iconImages; //签到奖励图标
    private ImageView[] maskImages; //签到蒙层（8天）
    private TextView[] tipTexts; //翻动部分宝箱对应的当天的文案提示
    private ProgressBar progressBar; //进度条
    private TextView signButton; //签到按钮
    private TextView signText; //签到按钮下面的描述文案
    private HorizontalScrollView scrollView;

    public TaskSignView(Context context) {
        this(context, null);
    }

    public TaskSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_task_sign, this, true);
        bindViews();
    }

    /**
     * Returns without changes when the task is missing or has fewer than 7 rewards; reward indices
     * below are cycle days 0..6.
     */
    public void refreshSignState() {
        Task task = TaskManager.ins().getTask(Task.EVERYDAY_SIGN);
        if (task == null) return;
        int[] reward = task.getRewards();
        if (reward == null || reward.length < 7) return;
        int num = task.getTimes();
        boolean finish = task.getStatus() == Task.TASK_STATUS_FINISHED;
        DebugLog.error("TaskSignView", "times:" + num + " reward:" + Arrays.toString(reward) + "  finished:" + finish);
        int curDay = 0;
        // curDay is today's cycle day. For example, 8 sign-ins with today signed gives (8 - 1) % 7
        // = 0, and 0 sign-ins marked signed would give -1, which is clamped to 0 below.
        if (finish) {
            curDay = (num - 1) % 7; //今天已完成，滚到签完的一天
        } else {
            curDay = num % 7; //今天未签，滚到下一个一天
        }
        curDay = curDay < 0 ? 0 : curDay;
        //显示位置：已签时最多在第3格，未签时最多在第4格
        int showDay;
        // The cap also applies when curDay has wrapped to a small value, so after a few sign-ins
        // today stays in cell 2 or 3 with earlier days to its left; for example, 8 signed gives
        // curDay 0 but showDay 2.
        if (finish) {
            showDay = (curDay > 2 || num > 2) ? 2 : curDay;
        } else {
            showDay = (curDay > 3 || num > 3) ? 3 : curDay;
        }
        updateProgress(showDay);
        // Every cell index 0..7 must exist; bindViews fills each array with exactly 8 views.
        for (int i = 0; i < 8; i++) {
            updateDayText(showDay, finish, i, num);
            updateDayMask(showDay, finish, i);
            updateRewardIcon(showDay, reward, finish, i, num);
        }
        // signText quotes today's reward by cycle day. The button offers the lottery while any
        // sign lottery task is unfinished and is disabled when none is, including when the list is
        // empty.
        if (task.getStatus() == Task.TASK_STATUS_FINISHED) { //签完
            signText.setText(getContext().getString(R.string.sign_text_finished, reward[curDay]));
            List<Task> react = TaskManager.ins().getSignLotteryTasks();
            boolean hasNotFinished = false;
            for (Task s : react) {
                if (s.getStatus() != Task.TASK_STATUS_FINISHED) {
                    hasNotFinished = true;
                    break;
                }
            }
            //抽奖任务未全部完成则可以去抽奖
            if (hasNotFinished) {
                signButton.setEnabled(true);
                signButton.setText(R.string.sign_btn_lottery);
            } else {
                signButton.setEnabled(false);
                signButton.setText(R.string.sign_btn_finished);
            }
        } else {
            signButton.setEnabled(true);
            signButton.setText(R.string.sign_btn);
            signText.setText(R.string.sign_text_unfinished);
        }
        // Returns the strip to its start, which animateScrollThenRefresh relies on to snap back
        // after its slide.
        scrollView.scrollTo(0, 0);
    }

    private void updateProgress(int showDay) {
        // For example, showDay 2 gives 25 and showDay 3 gives 35.
        progressBar.setProgress(showDay * 10 + 5);
    }

    /**
     * 给每一天的奖励设置图片
     *
     * @param showDay 今天所在的格子
     * @param reward 签到奖励列表
     * @param finish 今天是否签到
     * @param day    具体哪天
     * @param num    签到次数
     */
    private void updateRewardIcon(int showDay, int[] reward, boolean finish, int day, int num) {
        //取奖励，都从第一天重新算
        boolean isFinish = day < showDay || (day == showDay && finish);
        // Cycle day (0..6) shown in cell `day`. The cell at showDay maps back to today's cycle day.
        // Example: times 5 signed, showDay 2, cell 0 gives (5 - 2 + 0 - 1) % 7 = 2.
        int target = (num - showDay + day - (finish ? 1 : 0)) % 7;
        // Java's % keeps the sign of a negative left side, so 7 is added; for example, -1 becomes
        // 6.
        target = target < 0 ? target + 7 : target;
        // Cycle days 3 and 6 are boxes: open once the cell counts as signed, closed otherwise,
        // with a tip naming the box reward. Other days show an amount icon and keep the tip's
        // space by making it INVISIBLE.
        if (target == 3 || target == 6) {
            iconImages[day].setImageResource(isFinish ? R.mipmap.icon_task_box_opened : R.mipmap.icon_task_box);
            tipTexts[day].setText(String.format(getContext().getString((isFinish ? R.string.jinquan_tip_2 : R.string.jinquan_tip_1)), reward[target]));
            tipTexts[day].setVisibility(VISIBLE);
        } else {
            iconImages[day].setImageResource(getRewardIcon(reward[target]));
            tipTexts[day].setVisibility(INVISIBLE);
        }
    }

    /**
     * Only 15 and 20 have their own icons; 10 and any other amount share the 10 icon.
     */
    private int getRewardIcon(int reward) {
        switch (reward) {
            case 15:
                return R.mipmap.icon_task_jinquan_15;
            case 20:
                return R.mipmap.icon_task_jinquan_20;
            case 10:
            default:
                return R.mipmap.icon_task_jinquan_10;
        }
    }

    /**
     * 给签到日期真正到达位置时，设置指示图标
     *
     * @param showDay 今天所在的格子
     * @param finish 今天是否签到
     * @param day    具体哪天
     */
    private void updateDayMask(int showDay, boolean finish, int day) {
        // Cells left of today are marked signed and cells right of it unsigned; today's cell gets
        // the signed-today or unsigned-today mark.
        if (day == showDay) {
            if (finish) {
                maskImages[day].setImageResource(R.mipmap.icon_task_signed_today);
            } else {
                maskImages[day].setImageResource(R.mipmap.icon_task_unsign_today);
            }
        } else if (day < showDay) {
            maskImages[day].setImageResource(R.mipmap.icon_task_signed);
        } else {
            maskImages[day].setImageResource(R.mipmap.icon_task_unsign);
        }
    }

    /**
     * 给滚入签到日期的范围内的日期显示对应的文案
     *
     * @param showDay 今天所在的格子
     * @param finish 今天是否签到
     * @param day    具体哪天
     * @param num    签到次数
     */
    private void updateDayText(int showDay, boolean finish, int day, int num) {
        // The label is the sign-in number for that cell. Example: 5 sign-ins, signed today,
        // showDay 2: cell 0 reads 3, cell 2 reads 5 and cell 7 reads 10. Unsigned, showDay is 3
        // and cell 3 reads 6.
        dayTexts[day].setText(String.format(getContext().getString(R.string.week_day), (num + day - showDay) + (finish ? 0 : 1)));
        dayTexts[day].setTextSize(day == showDay ? 12 : 10);
        // Today's label is larger (12 against 10) and green when signed or yellow when not; past
        // cells are gray and later ones dark.
        int color = ContextCompat.getColor(getContext(), R.color.black_2B2B2B);
        if (day < showDay) {
            color = ContextCompat.getColor(getContext(), R.color.gray_BFBFBF);
        } else if (day == showDay) {
            color = finish ? ContextCompat.getColor(getContext(), R.color.green_43AC67) : ContextCompat.getColor(getContext(), R.color.yellow_FFA313);
        }
        dayTexts[day].setTextColor(color);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 执行一个滚动操作，然后刷新签到UI
     */
    public void animateScrollThenRefresh() {
        Task task = TaskManager.ins().getTask(Task.EVERYDAY_SIGN);
        if (task == null) return;
        // With three or fewer sign-ins the strip only refreshes. Otherwise it slides one cell
        // width over 300 ms, and refreshSignState on animation end scrolls back to 0 and redraws
        // with the days shifted, so the row seems to move on by one day.
        if (task.getTimes() <= 3) {
            //前三天无需向右滚动
            refreshSignState();
        } else {
            final ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollX", getContext().getResources().getDimensionPixelSize(R.dimen.task_sign_item_width));
            animator.setDuration(300);
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    refreshSignState();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Expects the layout to provide each of the eight cells under the numbered ids 1 to 8.
     */
    private void bindViews() {
        dayTexts = new TextView[8];
        dayTexts[0] = (TextView) findViewById(R.id.tv_day1);
        dayTexts[1] = (TextView) findViewById(R.id.tv_day2);
        dayTexts[2] = (TextView) findViewById(R.id.tv_day3);
        dayTexts[3] = (TextView) findViewById(R.id.tv_day4);
        dayTexts[4] = (TextView) findViewById(R.id.tv_day5);
        dayTexts[5] = (TextView) findViewById(R.id.tv_day6);
        dayTexts[6] = (TextView) findViewById(R.id.tv_day7);
        dayTexts[7] = (TextView) findViewById(R.id.tv_day8);
        iconImages = new ImageView[8];
        iconImages[0] = (ImageView) findViewById(R.id.iv_icon_1);
        iconImages[1] = (ImageView) findViewById(R.id.iv_icon_2);
        iconImages[2] = (ImageView) findViewById(R.id.iv_icon_3);
        iconImages[3] = (ImageView) findViewById(R.id.iv_icon_4);
        iconImages[4] = (ImageView) findViewById(R.id.iv_icon_5);
        iconImages[5] = (ImageView) findViewById(R.id.iv_icon_6);
        iconImages[6] = (ImageView) findViewById(R.id.iv_icon_7);
        iconImages[7] = (ImageView) findViewById(R.id.iv_icon_8);
        maskImages = new ImageView[8];
        maskImages[0] = (ImageView) findViewById(R.id.iv_mask_1);
        maskImages[1] = (ImageView) findViewById(R.id.iv_mask_2);
        maskImages[2] = (ImageView) findViewById(R.id.iv_mask_3);
        maskImages[3] = (ImageView) findViewById(R.id.iv_mask_4);
        maskImages[4] = (ImageView) findViewById(R.id.iv_mask_5);
        maskImages[5] = (ImageView) findViewById(R.id.iv_mask_6);
        maskImages[6] = (ImageView) findViewById(R.id.iv_mask_7);
        maskImages[7] = (ImageView) findViewById(R.id.iv_mask_8);
        tipTexts = new TextView[8];
        tipTexts[0] = (TextView) findViewById(R.id.tv_tip_1);
        tipTexts[1] = (TextView) findViewById(R.id.tv_tip_2);
        tipTexts[2] = (TextView) findViewById(R.id.tv_tip_3);
        tipTexts[3] = (TextView) findViewById(R.id.tv_tip_4);
        tipTexts[4] = (TextView) findViewById(R.id.tv_tip_5);
        tipTexts[5] = (TextView) findViewById(R.id.tv_tip_6);
        tipTexts[6] = (TextView) findViewById(R.id.tv_tip_7);
        tipTexts[7] = (TextView) findViewById(R.id.tv_tip_8);
        progressBar = (ProgressBar) findViewById(R.id.sign_progress);
        signButton = (TextView) findViewById(R.id.tv_sign);
        signText = (TextView) findViewById(R.id.sign_text);
        scrollView = (HorizontalScrollView)findViewById(R.id.tsv_task_scroll_view);
        // Consumes every touch, so the user cannot scroll the strip; only scrollTo and the
        // animator move it.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

}
