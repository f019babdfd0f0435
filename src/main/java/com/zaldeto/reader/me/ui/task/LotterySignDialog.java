/*
 * Runs a sign-in lottery dialog with eight prize cells whose images and values come from tables
 * chosen by the type. Pressing the lottery button starts a highlight that walks the cells while a
 * finish-task request runs. The reply's reward decides the stop position through computeStopIndex,
 * and tickSpin keeps stepping until spinIndex reaches it. A delayed message then calls
 * onLotterySuccess. The spin state (spinIndex, stopIndex, lastSpinTime, reward) is shared between
 * the handler's messages and the request callback. A failed request covers every cell and
 * re-enables the button.
 */
package com.zaldeto.reader.me.ui.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.GetUserLevelInfo;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 签到抽奖
 */
public class LotterySignDialog extends FullScreenDialog implements View.OnClickListener {

    /**
     * Type values pick the prize tables; any other value falls back to the normal tables in both
     * init methods.
     */
    public static final int TYPE_NORMAL = 1003;
    public static final int TYPE_PREMIUM = 1004;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SignType {
    }

    private int type;
    private View closeButton;
    private TextView giftRecordView;
    private View lotteryButton;
    private View rewardContent;
    private View vipContent;
    private View levelContent;

    /**
     * Must hold at least one task, since selectCurrentTask falls back to tasks.get(0);
     * updateGiftRecord and onLotterySuccess count its unfinished entries.
     */
    private List<Task> tasks; //抽奖对应的任务
    /**
     * Task passed to finishTask on the next draw; chosen in show() and again after each win while
     * tasks remain.
     */
    private Task currentTask;

    /**
     * Cell holders keyed 0..7 in spin order; cell i shows image i of the active image table.
     */
    private SparseArray<LotteryItem> lotteryItems;
    /**
     * Points at normalValues or premiumValues; entry i is the prize in cell i, so it must stay
     * aligned with the image table of the same type.
     */
    private int[] rewardValues;

    /**
     * Paired by index with normalValues: entry i is the picture of prize normalValues[i].
     */
    private final int[] normalImages = new int[]{
            R.mipmap.lucky_draw_vouchers_100,
            R.mipmap.lucky_draw_vouchers_15,
            R.mipmap.lucky_draw_vouchers_60,
            R.mipmap.lucky_draw_vouchers_20,
            R.mipmap.lucky_draw_vouchers_30,
            R.mipmap.lucky_draw_vouchers_20,
            R.mipmap.lucky_draw_vouchers_50,
            R.mipmap.lucky_draw_vouchers_30
    };

    private final int[] normalValues = new int[]{
            100, 15, 60, 20, 30, 20, 50, 30
    };

    /**
     * Paired by index with premiumValues in the same way.
     */
    private final int[] premiumImages = new int[]{
            R.mipmap.lucky_draw_vouchers_288,
            R.mipmap.lucky_draw_vouchers_30,
            R.mipmap.lucky_draw_vouchers_200,
            R.mipmap.lucky_draw_vouchers_40,
            R.mipmap.lucky_draw_vouchers_150,
            R.mipmap.lucky_draw_vouchers_50,
            R.mipmap.lucky_draw_vouchers_100,
            R.mipmap.lucky_draw_vouchers_50
    };

    private final int[] premiumValues = new int[]{
            288, 30, 200, 40, 150, 50, 100, 50
    };

    private static final int MSG_START_SPIN = 2001;
    private static final int MSG_SPIN_TICK = 2002;
    private static final int MSG_STOP_SPIN = 2003;
    private static final int MSG_SPIN_END = 2004;
    private static final int MSG_FINISH_FAILED = 2005;

    /**
     * The first SPIN_FAST_STEPS ticks wait SPIN_INTERVAL_MIN ms each. Later ticks add 30 ms per
     * tick (130, 160, 190, 220, 250) and then stay at SPIN_INTERVAL_MAX.
     */
    private static final long SPIN_INTERVAL_MIN = 100L;
    private static final long SPIN_INTERVAL_MAX = 250L;
    private static final int SPIN_FAST_STEPS = 20;
    /**
     * Lower bound for stopIndex * SPIN_INTERVAL_MIN in computeStopIndex, so a spin lasts at least
     * 30 ticks.
     */
    private static final long MIN_SPIN_DURATION = 3000L;
    /**
     * Pause on the winning cell before onLotterySuccess runs.
     */
    private static final long END_DELAY = 1000L;

    /**
     * spinIndex counts ticks since the spin began; the lit cell is spinIndex % 8.
     */
    private int spinIndex = 0;
    /**
     * Current tick delay in ms, not a timestamp.
     */
    private long lastSpinTime;
    /**
     * Prize value from the server, -1 until a reply arrives.
     */
    private int reward = -1;
    /**
     * Tick on which the spin stops; -1 keeps tickSpin going until computeStopIndex sets a target.
     */
    private int stopIndex = -1;

    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the dialog, and
     * every tick, end and reset is handled one at a time there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SPIN_TICK:
                    tickSpin();
                    break;
                case MSG_SPIN_END:
                    onLotterySuccess();
                    break;
                case MSG_FINISH_FAILED:
                    resetLotteryItems();
                    break;
            }
        }
    };

    private LotterySuccessListener listener;

    /**
     * The three amounts fill the reward panels. A VIP or level amount of 0 or less hides its
     * panel.
     */
    public LotterySignDialog(Context context, @SignType int type, List<Task> tasks, LotterySuccessListener listener, int reward, int vipReward, int levelReward) {
        super(context);
        this.tasks = tasks;
        this.type = type;
        this.listener = listener;
        initViews();
        bindRewards(reward, vipReward, levelReward);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_daily_sign_lottery;
    }

    /**
     * initRewardValues must run first because it creates lotteryItems, which initLotteryItems
     * fills.
     */
    private void initViews() {
        initRewardValues();
        initLotteryItems();
        lotteryButton = findViewById(R.id.v_lottery_btn);
        lotteryButton.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        giftRecordView = (TextView) findViewById(R.id.tv_gift_record);

        rewardContent = findViewById(R.id.fl_reward_content);
        vipContent = findViewById(R.id.fl_vip_content);
        levelContent = findViewById(R.id.fl_level_content);
    }

    private void initRewardValues() {
        lotteryItems = new SparseArray<>();
        switch (type) {
            case TYPE_NORMAL:
                rewardValues = normalValues;
                break;
            case TYPE_PREMIUM:
                rewardValues = premiumValues;
                break;
            default:
                rewardValues = normalValues;
                break;
        }
    }

    /**
     * Cells are found by the fixed ids v_lottery_item1..8 and stored at keys 0..7, so the layout
     * order of those ids is the spin order.
     */
    private void initLotteryItems() {
        int[] source = normalImages;
        switch (type) {
            case TYPE_NORMAL:
                source = normalImages;
                break;
            case TYPE_PREMIUM:
                source = premiumImages;
                break;
        }
        LotteryItem item1 = new LotteryItem(findViewById(R.id.v_lottery_item1), source[0]);
        lotteryItems.put(0, item1);
        LotteryItem item2 = new LotteryItem(findViewById(R.id.v_lottery_item2), source[1]);
        lotteryItems.put(1, item2);
        LotteryItem item3 = new LotteryItem(findViewById(R.id.v_lottery_item3), source[2]);
        lotteryItems.put(2, item3);
        LotteryItem item4 = new LotteryItem(findViewById(R.id.v_lottery_item4), source[3]);
        lotteryItems.put(3, item4);
        LotteryItem item5 = new LotteryItem(findViewById(R.id.v_lottery_item5), source[4]);
        lotteryItems.put(4, item5);
        LotteryItem item6 = new LotteryItem(findViewById(R.id.v_lottery_item6), source[5]);
        lotteryItems.put(5, item6);
        LotteryItem item7 = new LotteryItem(findViewById(R.id.v_lottery_item7), source[6]);
        lotteryItems.put(6, item7);
        LotteryItem item8 = new LotteryItem(findViewById(R.id.v_lottery_item8), source[7]);
        lotteryItems.put(7, item8);
    }

    /**
     * The base panel is always filled. The VIP and level panels show only for positive amounts,
     * and a missing level record shows VIP level 0.
     */
    private void bindRewards(int reward, int vipReward, int levelReward) {
        TextView rewardView = (TextView) rewardContent.findViewById(R.id.tv_reward);
        rewardView.setText(getContext().getString(R.string.lottery_sign_reward_jianquan, reward));
        TextView infoView = (TextView) rewardContent.findViewById(R.id.tv_info);
        infoView.setText(R.string.lottery_sign_daily_hint);
        if (vipReward > 0) {
            GetUserLevelInfo levelInfo = UserDataStore.getInstance().getUserLevelInfo();
            rewardView = (TextView) vipContent.findViewById(R.id.tv_reward);
            rewardView.setText(getContext().getString(R.string.lottery_sign_reward_jianquan, vipReward));
            infoView = (TextView) vipContent.findViewById(R.id.tv_info);
            infoView.setText(getContext().getString(R.string.lottery_sign_vip_hint, (levelInfo == null ? 0 : levelInfo.vipLevel)));
            vipContent.setVisibility(View.VISIBLE);
        } else {
            vipContent.setVisibility(View.GONE);
        }
        if (levelReward > 0) {
            rewardView = (TextView) levelContent.findViewById(R.id.tv_reward);
            rewardView.setText(getContext().getString(R.string.lottery_sign_reward_jianquan, levelReward));
            infoView = (TextView) levelContent.findViewById(R.id.tv_info);
            infoView.setText(R.string.lottery_sign_month_reward_hint);
            levelContent.setVisibility(View.VISIBLE);
        } else {
            levelContent.setVisibility(View.GONE);
        }
    }

    /**
     * The current task and the record text are worked out on every show, after super.show(), so
     * they follow the present task states.
     */
    @Override
    public void show() {
        super.show();
        selectCurrentTask();
        updateGiftRecord();
    }

    /**
     * Counts the tasks not yet finished and colors red, at 14 dp, the single character just before
     * the first and the last occurrence of the keyword. If the keyword occurs once, both spans hit
     * the same character. The formatted text must contain the keyword past index 0, or setSpan
     * gets an invalid range.
     */
    private void updateGiftRecord() {
        GetUserLevelInfo userLevelInfo = UserDataStore.getInstance().getUserLevelInfo();
        int unfinished = 0;
        for (Task t : tasks) {
            unfinished = t.getStatus() == Task.TASK_STATUS_FINISHED ? unfinished : unfinished + 1;
        }
        String giftRecordStr = getContext().getString(R.string.lottery_sign_reward_info, userLevelInfo == null ? 0 : userLevelInfo.vipLevel, tasks.size(), unfinished);
        String keyword = getContext().getString(R.string.lottery_sign_reward_span_info);
        SpannableString ss = new SpannableString(giftRecordStr);
        ss.setSpan(new AbsoluteSizeSpan(DeviceUtils4.dipToPx(getContext(), 14)), giftRecordStr.indexOf(keyword) - 1, giftRecordStr.indexOf(keyword), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_FFED3426)), giftRecordStr.indexOf(keyword) - 1, giftRecordStr.indexOf(keyword), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(DeviceUtils4.dipToPx(getContext(), 14)), giftRecordStr.lastIndexOf(keyword) - 1, giftRecordStr.lastIndexOf(keyword), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_FFED3426)), giftRecordStr.lastIndexOf(keyword) - 1, giftRecordStr.lastIndexOf(keyword), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftRecordView.setText(ss);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeMessages(MSG_SPIN_TICK);
    }

    /**
     * Covers every cell and posts the first tick after 200 ms; stopIndex -1 means the spin has no
     * end yet.
     */
    private void startSpin() {
        spinIndex = 0;
        stopIndex = -1;
        for (int i = 0; i < 8; i++) { //每个物品都覆盖一个蒙层
            lotteryItems.get(i).showCover();
        }
        handler.sendEmptyMessageDelayed(MSG_SPIN_TICK, 200L);
    }


    /**
     * Runs after a failed request and after a win with tasks left. It drops pending ticks, covers
     * every cell and re-enables the button for the next draw.
     */
    private void resetLotteryItems() {
        handler.removeMessages(MSG_SPIN_TICK);
        handler.removeMessages(MSG_STOP_SPIN);
        for (int i = 0; i < 8; i++) {
            lotteryItems.get(i).showCover();
        }
        lotteryButton.setEnabled(true);
    }

    /**
     * Uncovers only cell spinIndex % 8 and covers the rest; for example, spinIndex 13 lights cell
     * 5.
     */
    private void tickSpin() {
        for (int j = 0; j < 8; j++) {
            LotteryItem item = lotteryItems.get(j);
            if (j == spinIndex % 8) {
                item.hideCover();
            } else {
                item.showCover();
            }
        }
        //当前正好指向中奖对应的物品，转动结束
        if (stopIndex > 0 && spinIndex == stopIndex) {
            // The spin ends only on exact equality, so stopIndex must be ahead of spinIndex when
            // set; computeStopIndex makes sure of this by searching from spinIndex + 1.
            handler.sendEmptyMessageDelayed(MSG_SPIN_END, END_DELAY);
        } else {
            spinIndex++;
            if (spinIndex <= SPIN_FAST_STEPS) {
                lastSpinTime = SPIN_INTERVAL_MIN;
            } else if (lastSpinTime < SPIN_INTERVAL_MAX) {
                lastSpinTime += 30;
            }
            handler.sendEmptyMessageDelayed(MSG_SPIN_TICK, lastSpinTime);
        }
    }


    /**
     * Disabling the button stops a second draw from starting during this one. The spin starts at
     * once, so the highlight moves while the request is still pending.
     */
    private void onLotteryButtonClick() {
        spinIndex = 0;
        lotteryButton.setEnabled(false);
        startSpin();
        requestFinishTask();
    }

    /**
     * The reply decides the stop cell through computeStopIndex. A failure shows the server's
     * message and posts MSG_FINISH_FAILED, so the reset runs through the handler.
     */
    private void requestFinishTask() {
        TaskManager.ins().finishTask(currentTask.getTaskId(), new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                return false;
            }

            @Override
            public void onSuccess(FinishTask taskResp) {
                DebugLog.error("finishTask", "onSuccess reward:" + taskResp.reward + " id:" + currentTask.getTaskId());
                reward = taskResp.reward;
                computeStopIndex();
            }

            @Override
            public void onFail(int error, String errString) {
                DebugLog.error("finishTask", "onFail errString:" + errString + " id:" + currentTask.getTaskId());
                ToastUtils.showToast(getContext(), errString);
                handler.sendEmptyMessage(MSG_FINISH_FAILED);
            }
        }, getContext());
    }

    /**
     * 根据服务器返回的物品，计算出转盘需要停止的位置
     */
    private void computeStopIndex() {
        int index = spinIndex + 1; //从当前位置的下一个开始查找
        // Finds the first cell after the current one that holds the prize, so a repeated value
        // such as 20 at cells 3 and 5 resolves to whichever comes first. The containsReward check
        // guarantees that the search loop ends.
        if (containsReward(reward)) {
            while (reward != rewardValues[index % rewardValues.length]) {
                index++; //index是第几次转动开始停下的位置
            }
            stopIndex = index;
            // Adds whole laps of 8 until the stop tick reaches 30. Example: spinIndex 5 and reward
            // 50 in the normal table: the search finds 6 (normalValues[6] = 50), then 14, 22, 30.
            // Since 30 * 100 is not below 3000, the spin stops on tick 30, which is cell 30 % 8 =
            // 6.
            while (stopIndex * SPIN_INTERVAL_MIN < MIN_SPIN_DURATION) {
                stopIndex += rewardValues.length;
            }
        } else {
            // An unknown value stops on tick 40, which lights cell 0 whatever prize it shows; the
            // toast still reports the server value.
            stopIndex = SPIN_FAST_STEPS * 2; //如果返回了一个不存在的金券，则固定转动40步
        }
    }

    /**
     * With unfinished tasks left, the dialog stays open for another draw with the next task;
     * otherwise it closes. The listener gets the reward in both cases, after the dialog is
     * updated.
     */
    private void onLotterySuccess() {
        ToastUtils.showToast(getContext(), getContext().getString(R.string.lottery_sign_reward_get_info, reward));
        int unfinished = 0;
        for (Task t : tasks) {
            unfinished = t.getStatus() == Task.TASK_STATUS_FINISHED ? unfinished : unfinished + 1;
        }
        if (unfinished > 0) {
            updateGiftRecord();
            selectCurrentTask();
            resetLotteryItems();
        } else {
            dismiss();
        }
        if (listener != null) {
            listener.onSucceed(reward);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.v_lottery_btn:
                onLotteryButtonClick();
                break;
        }

    }

    private boolean containsReward(int reward) {
        boolean contains = false;
        for (int i = 0; i < rewardValues.length; i++) {
            if (reward == rewardValues[i]) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Picks the first unfinished task in list order. currentTask is not cleared first, so when
     * every task is finished it keeps the earlier choice, and tasks.get(0) is used only if nothing
     * was chosen before.
     */
    private void selectCurrentTask() {
        for (Task t : tasks) {
            if (t.getStatus() != Task.TASK_STATUS_FINISHED) {
                currentTask = t;
                break;
            }
        }
        if (currentTask == null) { //如果都完成了，则默认使用第一个
            currentTask = tasks.get(0);
        }
    }

    /**
     * One cell: a prize image and a cover view; the cell counts as lit while its cover is hidden.
     */
    private class LotteryItem {

        private ImageView valueImage;
        private View foreground;

        LotteryItem(View rootView, int imageRes) {
            valueImage = (ImageView) rootView.findViewById(R.id.iv_value);
            valueImage.setImageResource(imageRes);
            foreground = rootView.findViewById(R.id.iv_foreground);
        }

        void showCover() {
            foreground.setVisibility(View.VISIBLE);
        }

        void hideCover() {
            foreground.setVisibility(View.GONE);
        }

    }

    /**
     * Called with the drawn reward after each successful draw.
     */
    public interface LotterySuccessListener {
        void onSucceed(int v);
    }


}
