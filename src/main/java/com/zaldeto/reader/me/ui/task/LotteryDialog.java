/*
 * Runs an eight-slot prize wheel: the spin button starts a highlight that steps around the slots
 * while a finish-task request runs, and the reward that request returns decides which slot the
 * highlight stops on. Each timed step (spin ticks, title blinking, the result popup, recovery
 * after a failed request) is a message on one Handler, so their order comes from its queue and
 * dismiss removes the self-repeating ones. The lottery type picks an icon table and a value table
 * that are paired by index in slot order. On the stop step a redeem dialog shows the reward, this
 * dialog closes and the listener gets the value.
 */
package com.zaldeto.reader.me.ui.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.discover.ui.childview.RedeemSucceedDialog;
import com.zaldeto.reader.me.mapping.FinishTask;
import com.zaldeto.reader.me.mapping.TaskGiftRecordParam;
import com.zaldeto.reader.me.mapping.TaskGiftRecordResult;
import com.zaldeto.reader.me.api.TaskApi;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LotteryDialog extends FullScreenDialog implements View.OnClickListener {

    private static final int SLOW_START_ROUNDS = 20; //开始减速前的步数
    private static final long MIN_SPIN_DURATION_MS = 3000; //最小转动时长
    private static final long STOP_DELAY_MS = 1000; //停止转盘后，弹出窗口的延迟

    private static final int MSG_START_SPIN = 2001;
    private static final int MSG_SPIN_TICK = 2002;
    private static final int MSG_TITLE_BLINK = 2003;
    private static final int MSG_SHOW_RESULT = 2004;
    private static final int MSG_FINISH_FAILED = 2005;

    private static final long SPIN_INITIAL_DELAY_MS = 100; //开始时旋转项切换间隔
    private static final long SPIN_MAX_DELAY_MS = 250; //减速到最大的切换间隔

    public static final int TYPE_PRIMARY = 1001; //初级礼券大转盘
    public static final int TYPE_SECONDARY = 1002;//高级礼券大转盘
    public static final int TYPE_FOUR_DAY = 1003; //四天登录，最大100元代金券抽奖
    public static final int TYPE_SEVEN_DAY = 1004; //七天登录，最大288代金券

    @Retention(RetentionPolicy.SOURCE)
    public @interface LotteryType {
    }

    //从第一项开始对应的红包值列表
    private final int[] primaryIcons = new int[]{
            R.mipmap.lucky_draw_vouchers_2888, R.mipmap.lucky_draw_vouchers_288,
            R.mipmap.lucky_draw_vouchers_1888, R.mipmap.lucky_draw_vouchers_288,
            R.mipmap.lucky_draw_vouchers_1188, R.mipmap.lucky_draw_vouchers_388,
            R.mipmap.lucky_draw_vouchers_888, R.mipmap.lucky_draw_vouchers_588};

    /**
     * Paired by index with primaryIcons, so slot i shows primaryIcons[i] and pays
     * primaryValues[i]; 288 sits at two slots, 1 and 3.
     */
    private final int[] primaryValues = new int[]{2888, 288, 1888, 288, 1188, 388, 888, 588};


    //从第一项开始对应的红包值列表
    private final int[] secondaryIcons = new int[]{
            R.mipmap.lucky_draw_vouchers_1888, R.mipmap.lucky_draw_vouchers_188,
            R.mipmap.lucky_draw_vouchers_1188, R.mipmap.lucky_draw_vouchers_288,
            R.mipmap.lucky_draw_vouchers_888, R.mipmap.lucky_draw_vouchers_288,
            R.mipmap.lucky_draw_vouchers_588, R.mipmap.lucky_draw_vouchers_388};

    /**
     * Paired by index with secondaryIcons; 288 again sits at two slots.
     */
    private final int[] secondaryValues = new int[]{1888, 188, 1188, 288, 888, 288, 588, 388};

    //四天登录转盘礼券值列表
    private final int[] fourDayIcons = new int[]{
            R.mipmap.lucky_draw_vouchers_100, R.mipmap.lucky_draw_vouchers_15,
            R.mipmap.lucky_draw_vouchers_60, R.mipmap.lucky_draw_vouchers_20,
            R.mipmap.lucky_draw_vouchers_30, R.mipmap.lucky_draw_vouchers_20,
            R.mipmap.lucky_draw_vouchers_50, R.mipmap.lucky_draw_vouchers_30};
    /**
     * Paired by index with fourDayIcons; 20 and 30 each appear twice.
     */
    private final int[] fourDayValues = new int[]{100, 15, 60, 20, 30, 20, 50, 30};

    //七天登录转盘礼券值列表
    private final int[] sevenDayIcons = new int[]{
            R.mipmap.lucky_draw_vouchers_288, R.mipmap.lucky_draw_vouchers_30,
            R.mipmap.lucky_draw_vouchers_200, R.mipmap.lucky_draw_vouchers_40,
            R.mipmap.lucky_draw_vouchers_150, R.mipmap.lucky_draw_vouchers_50,
            R.mipmap.lucky_draw_vouchers_100, R.mipmap.lucky_draw_vouchers_50};
    /**
     * Paired by index with sevenDayIcons; 50 appears twice.
     */
    private final int[] sevenDayValues = new int[]{288, 30, 200, 40, 150, 50, 100, 50};

    /**
     * One of the TYPE_ constants; it picks both the value table and the icon table, and any other
     * value falls back to the primary tables.
     */
    private @LotteryType int type; //抽奖类型
    private View spinButton;
    private View closeButton;
    private Task task;

    /**
     * The layout is already inflated by the base constructor, so initViews can find views here;
     * type must be set first because it picks the tables.
     */
    public LotteryDialog(Context context, @LotteryType int type, Task task, LotteryResultListener listener) {
        super(context);
        this.task = task;
        this.type = type;
        this.listener = listener;
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lottery;
    }

    /**
     * Maps slot positions 0 to 7 to the wrappers for the layout's item1 to item8 views; the spin
     * code looks slots up by step % 8.
     */
    private SparseArray<LotteryItemView> itemViews;
    private View titleView; //标题文字
    private View contentBg;  //页面背景
    /**
     * Refers to one of the value arrays; computeStopIndex and containsReward search it.
     */
    private int[] currentRewards;//当前正在使用的红包值列表

    /**
     * 选择红包值列表，创建转盘各项并绑定按钮
     */
    private void initViews() {

        //初始化转盘的items
        selectRewardTable();
        // Must follow selectRewardTable, which creates the itemViews map this fills.
        createItemViews();

        spinButton = findViewById(R.id.v_lottery_btn);
        spinButton.setOnClickListener(this);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        titleView = findViewById(R.id.iv_title);
        contentBg = findViewById(R.id.vg_content_bg);
        recordText = (TextView) findViewById(R.id.tv_gift_record);
    }

    private void selectRewardTable() {
        itemViews = new SparseArray<>();
        switch (type) {
            case TYPE_PRIMARY:
                currentRewards = primaryValues;
                break;
            case TYPE_SECONDARY:
                currentRewards = secondaryValues;
                break;
            case TYPE_FOUR_DAY:
                currentRewards = fourDayValues;
                break;
            case TYPE_SEVEN_DAY:
                currentRewards = sevenDayValues;
                break;

            default:
                currentRewards = primaryValues;
        }

    }

    //按转盘顺序创建各项并设置图标
    private void createItemViews() {
        // Starts as the primary icons so an unknown type keeps them, matching the default branch
        // of selectRewardTable.
        int[] icons = primaryIcons;
        switch (type) {
            case TYPE_PRIMARY:
                icons = primaryIcons;
                break;
            case TYPE_SECONDARY:
                icons = secondaryIcons;
                break;
            case TYPE_FOUR_DAY:
                icons = fourDayIcons;
                break;
            case TYPE_SEVEN_DAY:
                icons = sevenDayIcons;
                break;
        }

        if (type == TYPE_PRIMARY)
            icons = primaryIcons;

        // Slot i gets icons[i], which must stay aligned with currentRewards[i] so the slot the
        // wheel stops on shows the reward that was won.
        LotteryItemView item = new LotteryItemView(findViewById(R.id.v_lottery_item1), icons[0]);
        itemViews.put(0, item);

        item = new LotteryItemView(findViewById(R.id.v_lottery_item2), icons[1]);
        itemViews.put(1, item);

        item = new LotteryItemView(findViewById(R.id.v_lottery_item3), icons[2]);
        itemViews.put(2, item);

        item = new LotteryItemView(findViewById(R.id.v_lottery_item4), icons[3]);
        itemViews.put(3, item);

        item = new LotteryItemView(findViewById(R.id.v_lottery_item5), icons[4]);
        itemViews.put(4, item);

        item = new LotteryItemView(findViewById(R.id.v_lottery_item6), icons[5]);
        itemViews.put(5, item);

        item = new LotteryItemView(findViewById(R.id.v_lottery_item7), icons[6]);
        itemViews.put(6, item);

        item = new LotteryItemView(findViewById(R.id.v_lottery_item8), icons[7]);
        itemViews.put(7, item);
    }

    /**
     * 得奖时的回调，在领取红包的窗口弹出后执行。
     */
    private LotteryResultListener listener;

    public interface LotteryResultListener {
        void onResult(int value);//value-得奖时的红包值
    }


    /**
     * One slot: the icon shows the reward image and the foreground overlay covers it; the spin
     * marks the current slot by hiding its overlay while the others keep theirs.
     */
    private class LotteryItemView {

        private ImageView icon;
        private View foreground;

        LotteryItemView(View root, int resId) {
            icon = (ImageView) root.findViewById(R.id.iv_value);
            icon.setImageResource(resId);
            foreground = root.findViewById(R.id.iv_foreground);
        }

        void showForeground() {
            foreground.setVisibility(View.VISIBLE);
        }

        void hideForeground() {
            foreground.setVisibility(View.GONE);
        }
    }

    /**
     * Records load after super.show because showGiftRecords drops any reply that arrives while the
     * dialog is not showing.
     */
    @Override
    public void show() {
        //需要在调用show之后，再进行获取一次礼券记录
        super.show();

        //刷新礼券记录
        loadGiftRecords();

        //标题闪烁
        handler.sendEmptyMessageDelayed(MSG_TITLE_BLINK, 300);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        //移除消息，防止关闭后的闪烁，抽奖
        handler.removeMessages(MSG_SPIN_TICK);
        handler.removeMessages(MSG_TITLE_BLINK);

    }

    //////////////////////////////////////////////////////转盘旋转/////////////////////////////////////////////////////////////
    private int spinIndex = 0; //当前转到的步数
    /**
     * Interval in milliseconds before the next tick, recomputed on each tick by spinTick.
     */
    private long currentDelay; //当前切换项的间隔
    private int blinkCount = 0;//标题闪烁次数
    private TextView recordText;

    /**
     * Covers every slot, then schedules the first tick after 200 ms; spinTick reschedules itself
     * from there until the stop step.
     */
    private void startSpin() {
        spinIndex = 0;
        for (int i = 0; i < 8; i++) {
            itemViews.get(i).showForeground();
        }
        handler.sendEmptyMessageDelayed(MSG_SPIN_TICK, 200);
    }

    /**
     * Runs on the handler after the finish-task request fails: stops ticking and blinking, covers
     * every slot and re-enables the spin button.
     */
    private void resetSpin() {
        //请求失败，停止转盘并恢复按钮
        handler.removeMessages(MSG_SPIN_TICK);
        handler.removeMessages(MSG_TITLE_BLINK);
        for (int i = 0; i < 8; i++) {
            itemViews.get(i).showForeground();
        }
        spinButton.setEnabled(true);
    }

    //高亮当前转到的项，并安排下一步
    private void spinTick() {

        // Uncovers only the slot at spinIndex % 8 and covers the rest, so step 13 highlights slot
        // 5.
        for (int i = 0; i < 8; i++) {
            LotteryItemView item = itemViews.get(i);
            if (i == spinIndex % 8) {
                item.hideForeground();
            } else {
                item.showForeground();
            }
        }

        // stopIndex stays -1 until the finish-task reply arrives, so the wheel keeps stepping
        // until then; on the stop step the result popup is scheduled one second later instead of
        // another tick.
        if (stopIndex > 0 && spinIndex == stopIndex) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_RESULT, STOP_DELAY_MS);
        } else {
            spinIndex++;
            // Steps 1 to 20 wait 100 ms; from step 21 each tick adds 30 ms, giving 130, 160, 190,
            // 220 and 250, after which the interval stays at 250 ms.
            if (spinIndex <= SLOW_START_ROUNDS)
                currentDelay = SPIN_INITIAL_DELAY_MS;
            else if (currentDelay < SPIN_MAX_DELAY_MS)
                currentDelay += 30;

            handler.sendEmptyMessageDelayed(MSG_SPIN_TICK, currentDelay);
        }
    }

    //标题文字闪烁
    private void blinkTitle() {
        // The title is visible on even counts and hidden on odd ones, giving a 600 ms blink cycle.
        titleView.setVisibility(blinkCount % 2 == 0 ? View.VISIBLE : View.GONE);

        int resId;
        // The background cycles through four images, one per 300 ms step: counts 0, 4, 8 use
        // lucky_draw_bg, counts 1, 5, 9 use bg2, and so on.
        switch (blinkCount % 4) {
            case 0:
                resId = R.mipmap.lucky_draw_bg;
                break;
            case 1:
                resId = R.mipmap.lucky_draw_bg2;
                break;
            case 2:
                resId = R.mipmap.lucky_draw_bg3;
                break;
            case 3:
                resId = R.mipmap.lucky_draw_bg4;
                break;
            default:
                resId = R.mipmap.lucky_draw_bg;
                break;
        }

        contentBg.setBackgroundResource(resId);
        blinkCount++;
        // Reschedules itself each time; dismiss and resetSpin are where the pending blink is
        // removed.
        handler.sendEmptyMessageDelayed(MSG_TITLE_BLINK, 300);
    }

    /////////////////////////////////////////////////////得奖领取红包/////////////////////////////////////////////////////////////
    private int winningValue = -1;
    private int stopIndex = -1;


    /**
     * The button stays disabled for the whole spin, so another press cannot start a second
     * request; resetSpin re-enables it after a failure.
     */
    private void onSpinClicked() {
        spinIndex = 0;
        spinButton.setEnabled(false);
        startSpin();
        // The request runs while the wheel already turns; its reply sets stopIndex from whatever
        // step the spin has reached by then.
        finishTaskRequest();
    }

    private void finishTaskRequest() {
        TaskManager.ins().finishTask(task.getTaskId(), new TaskManager.TaskCallback() {
            @Override
            public boolean isDestroyed() {
                return false;
            }

            @Override
            public void onSuccess(FinishTask result) {
                // The reward is a value to look up in currentRewards, not a slot index.
                DebugLog.error("finishTask", "onSuccess reward:" + result.reward + " id:" + task.getTaskId());

                winningValue = result.reward;
                computeStopIndex();
            }

            @Override
            public void onFail(int errorCode, String errString) {
                DebugLog.error("finishTask", "onFail errString:" + errString + " id:" + task.getTaskId());
                ToastUtils.showToast(getContext(), errString);

                // Recovery is posted to the handler so resetSpin runs on the handler's thread,
                // queued behind any tick already pending.
                handler.sendEmptyMessage(MSG_FINISH_FAILED);
            }
        }, getContext());
    }

    //停在得奖金额对应的项上，并保证转动足够时长
    private void computeStopIndex() {
        // 40 % 8 is 0, so a reward not in the table stops on the first slot.
        stopIndex = 40;//金额不在列表中时，转满40步后停止
        if (containsReward(winningValue)) {

            // The search starts one step past the current one, so the stop step lies ahead of the
            // slot now shown and is reached by counting up.
            int pos = spinIndex + 1;

            // Finds the first slot after the current step that holds the reward, so with
            // duplicates such as 288 the nearer one wins; containsReward has confirmed the value
            // is present, so this loop ends.
            while (winningValue != currentRewards[pos % currentRewards.length]) {
                ++pos;
            }

            stopIndex = pos;
            // Adds whole turns until the steps, at 100 ms each, last at least 3 s, i.e. stopIndex
            // of at least 30. Example: primary table, reward 888, reply at step 5: pos 6 holds
            // 888, then 6 becomes 14, 22, 30, and the wheel stops at step 30 on slot 30 % 8 = 6.
            while (stopIndex * SPIN_INITIAL_DELAY_MS < MIN_SPIN_DURATION_MS) {
                stopIndex += currentRewards.length;
            }
        }
    }

    /**
     * Shows the reward popup first, then dismisses this dialog, then reports the value to the
     * listener if one was given.
     */
    private void showWinningDialog() {
        RedeemSucceedDialog dialog = new RedeemSucceedDialog(getContext(), winningValue);
        dialog.setTitleText(R.string.winning_lottery_dialog_title);
        dialog.show();
        dismiss();
        if (listener != null)
            listener.onResult(winningValue);
    }

    //获取礼券记录
    private void loadGiftRecords() {
        TaskGiftRecordParam param = new TaskGiftRecordParam();
        param.taskId = task.getTaskId();
        // Only the four-day and seven-day wheels send a day count; other types leave days as
        // TaskGiftRecordParam sets it.
        if (type == TYPE_FOUR_DAY) //四天
            param.days = 4;
        else if (type == TYPE_SEVEN_DAY)//七天
            param.days = 7;
        TaskApi.getTaskGiftRecord(
                new HttpResponseListener<TaskGiftRecordResult>(TaskGiftRecordResult.class, new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object baseResults) {
                        showGiftRecords((TaskGiftRecordResult) baseResults);
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult httpBaseFailedErrorResults) {
                    }

                    public void showGiftRecords(TaskGiftRecordResult dataResult) {

                        if (!isShowing())
                            return;

                        StringBuilder sb;
                        if (dataResult.dataJson != null && dataResult.dataJson.list != null
                                && dataResult.dataJson.list.size() > 0) {
                            sb = new StringBuilder();
                            for (int i = 0; i < dataResult.dataJson.list.size(); i++) {
                                // Entries are joined with no separator; an empty or missing list
                                // leaves the text unchanged.
                                sb.append(dataResult.dataJson.list.get(i));
                            }
                            recordText.setText(sb.toString());
                        }
                    }
                }), getContext(), param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_close:
                dismiss();
                break;

            case R.id.v_lottery_btn:
                onSpinClicked();
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the dialog, and every spin, blink, result and failure step runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SPIN_TICK:
                    spinTick();
                    break;

                case MSG_TITLE_BLINK:
                    blinkTitle();
                    break;

                case MSG_SHOW_RESULT:
                    showWinningDialog();
                    break;

                case MSG_FINISH_FAILED:
                    resetSpin();
                    break;
            }
        }
    };

    /**
     * Linear scan of the current table; computeStopIndex calls it so that its search loop only
     * runs for a value that is present.
     */
    private boolean containsReward(int value) {
        boolean isContain = false;
        for (int i = 0; i < currentRewards.length; ++i) {
            if (value == currentRewards[i]) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }
}
