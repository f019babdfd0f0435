/*
 * Holds one task's state as fastjson reads and writes it, with id constants for task kinds, status
 * and type codes, and derives reward and sign-in values from the raw fields. The reward getters
 * index mRewards or mExpRewards by mTimes. They step back one place once the status is
 * TASK_STATUS_FINISHED and wrap with the array length. Monthly sign-in records are 32-bit masks
 * that parseIntToArray expands to one boolean per bit, and getCurMonthSignCount tallies them.
 * isValid requires a nonzero id, a known status and type, a nonempty title and description, and at
 * least one reward.
 */
package com.zaldeto.reader.me.task;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class Task {

    /** 新人首次阅读书架 */
    public static final int FRESHMAN_BOOKSHELF = 100;
    /** 新人首次绑定手机 */
    public static final int FRESHMAN_BINDPHONE = 105;
    /** 每日签到 */
    public static final int EVERYDAY_SIGN = 103;
    /** 每日分享 */
    public static final int EVERYDAY_SHARE = 107;
    /** 阅读时长 */
    public static final int EVERYDAY_READTIME = 108;
    /** 每日打赏作品 */
    public static final int EVERYDAY_REWARDNOVEL = 109;
    /** 每日购买电子书 */
    public static final int EVERYDAY_BUY_BOOK = 10;
    public static final int SIGN_LEVEL_PACK = 16;
    /** 每日阅读章节Exp任务 05 */
    public static final int EVERYDAY_READ_BOOK_EXP_CHAPTERS5 = 137;
    /** 每日阅读章节Exp任务 15 */
    public static final int EVERYDAY_READ_BOOK_EXP_CHAPTERS15 = 138;
    /** 每日阅读章节Exp任务 25 */
    public static final int EVERYDAY_READ_BOOK_EXP_CHAPTERS25 = 139;
    /** 完善圈子 */
    public static final int CIRCLE_COMPLETE_INFO = 140;
    public static final int NEW_USER_SIGN1 = 110;
    public static final int NEW_USER_SIGN2 = 111;
    public static final int NEW_USER_SIGN3 = 112;
    public static final int NEW_USER_SIGN4 = 114;
    public static final int NEW_USER_SIGN5 = 115;
    public static final int NEW_USER_READER20 = 116;
    public static final int NEW_USER_BINDPHONE = 117;
    public static final int NEW_USER_READER10 = 118;
    public static final int NEW_USER_BOOKSHELF = 119;
    public static final int NEW_USER_READER30 = 120;
    public static final int NEW_USER_CHOOSE_BOOK = 121;
    public static final int NEW_USER_THUMB_UP = 122;
    public static final int NEW_USER_SHARE = 123;
    public static final int NEW_USER_END_HONGBAO = 124;
    public static final int NEW_USER_START_HONGBAO = 125;

    /**
     * Status values rise in this order, and TaskDatabase.updateStatus only accepts a higher value,
     * so a task only moves forward from doing to done to rewarded.
     */
    public static final int TASK_STATUS_DOING = 1;      // 正在进行
    public static final int TASK_STATUS_DONE = 2;       // 已完成
    public static final int TASK_STATUS_FINISHED = 3;   // 已发奖状态

    public static final int TASK_TYPE_ONCE = 1;     // 1次性任务
    public static final int TASK_TYPE_DAILY = 2;    // 日常任务
    public static final int TASK_TYPE_MONTHLY = 3;  // 月初重置的日常任务

    public static final int VOTE_RECOM = 3000;     // 投推荐票任务taskId

    /** 签到抽奖额外参数 */
    public static final String TASK_EXTRA_SIGN_LOTTERY = "LOTTERY";
    /** 领取免费电子书 */
    public static final String TASK_EXTRA_FREE_BOOK = "FREEBOOK";

    public int mTaskId;
    public String mTitle;
    public String mDesc;
    public int mStatus;

    private int vipReward;

    public long mModifyTime;
    public int mTimes;
    public int[] mRewards;// 动态奖励
    public int[] mExpRewards;// exp奖励
    public int mPosition;
    public int mPreTask;
    public int mType;

    public String mTaskExtra;

    public String mProgress;

    public int mLastMonthSignInt;   // 上个月签到记录，按位表示每天是否签到

    public int mCurMonthSignInt;    // 当前月签到记录，按位表示每天是否签到

    public int getVipReward() {
        return vipReward;
    }

    public void setVipReward(int vipReward) {
        this.vipReward = vipReward;
    }
    
    public int getTaskId() {
        return mTaskId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getTimes() {
        return mTimes;
    }

    /**
     * A missing array gives 0 here, not the one-element default that getRewards installs.
     */
    public int getMaxTimes() {
        return mRewards == null ? 0 : mRewards.length;
    }

    /**
     * A finished task has already used its step, so times goes back by one. An index past the end
     * wraps with the modulo, and a negative index (mTimes 0 while finished) is clamped to 0.
     * Example: rewards {5,10,20}, mTimes 4, finished gives times 3, then 3 % 3 = 0, so the reward
     * is 5.
     */
    public int getCurReward() {
        int reward = 0;

        if (null != mRewards && mRewards.length != 0) {
            int times = mTimes;

            if (TASK_STATUS_FINISHED == getStatus())
                times--;

            if (times >= mRewards.length)
                times = times % mRewards.length;
            else if (times < 0)
                times = 0;

            reward = mRewards[times];
        }

        return reward;
    }

    /**
     * Unlike getCurReward, this ignores status and reads index mTimes + 1, wrapped by the length.
     * For example, rewards {5,10,20} with mTimes 2 gives index 0 and reward 5.
     */
    public int getNextReward() {
        int reward = 0;
        if (mRewards != null && mRewards.length != 0) {
            // 下一次奖励
            reward = mRewards[(mTimes + 1) % mRewards.length];
        }

        return reward;
    }

    /**
     * Installs {1} in the field when no array was set, so the result is never null and the task
     * changes as a side effect. After that, getMaxTimes returns 1 and the reward check in isValid
     * passes.
     */
    public int[] getRewards() {
        if (mRewards == null) {
            mRewards = new int[] { 1 };
        }
        return mRewards;
    }

    /**
     * Steps back one more place than getCurExpReward and floors at 0 before wrapping. Example: exp
     * {2,4,6}, mTimes 3, finished goes 3 to 2 to 1, giving 4. With mTimes 0 the index stays 0, so
     * the first reward is shown.
     */
    public int getPreviousExpReward() {
        int reward = 0;

        if (null != mExpRewards && mExpRewards.length != 0) {
            int times = mTimes;

            if (TASK_STATUS_FINISHED == getStatus())
                times--;

            // 没有上一次任务时，显示第一次任务奖励数值
            times--;

            times = Math.max(0, times);

            reward = mExpRewards[times % mExpRewards.length];
        }

        return reward;
    }

    /**
     * Uses the same index rule as getCurReward, applied to the exp array: step back when finished,
     * wrap past the end, clamp below 0.
     */
    public int getCurExpReward() {
        int reward = 0;

        if (null != mExpRewards && mExpRewards.length != 0) {
            int times = mTimes;

            if (TASK_STATUS_FINISHED == getStatus())
                times--;

            // 没有任务时，显示第一次任务奖励数值

            if (times >= mExpRewards.length)
                times = times % mExpRewards.length;
            else if (times < 0)
                times = 0;

            reward = mExpRewards[times];
        }

        return reward;
    }

    public String getProgress() {
        return mProgress;
    }

    public int getType() {
        return mType;
    }

    public int getPreTaskId() {
        return mPreTask;
    }

    /**
     * The annotation keeps this derived array out of the serialized JSON, so only
     * mLastMonthSignInt is stored.
     */
    @JSONField(serialize = false)
    public boolean[] getLastMonthSign() {
        return parseIntToArray(mLastMonthSignInt);
    }

    private boolean[] getCurMonthSign() {
        return parseIntToArray(mCurMonthSignInt);
    }

    /**
     * Counts the set bits of the current-month mask through the 32-slot array. For example, mask
     * 0b1011 gives 3.
     */
    public int getCurMonthSignCount() {
        int count = 0;

        boolean[] bIntArr = getCurMonthSign();
        if(bIntArr != null) {
            for (int i = 0; i < bIntArr.length; i++) {
                if (bIntArr[i])
                    count++;
            }
        }
        return count;
    }

    /**
     * TaskDatabase uses this to decide which tasks are loaded, updated and saved. A task whose
     * reward array was never set fails unless getRewards has filled in the default first.
     */
    public boolean isValid() {
        return mTaskId != 0 && mStatus >= TASK_STATUS_DOING && mStatus <= TASK_STATUS_FINISHED &&
                (mType == TASK_TYPE_ONCE || mType == TASK_TYPE_DAILY || mType == TASK_TYPE_MONTHLY)
                && !TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mDesc) && mRewards != null
                && mRewards.length > 0;
    }

    /**
     * Bit i of the mask becomes signs[i], with the lowest bit at index 0, and a zero mask returns
     * 32 false slots. Example: 5 (binary 101) sets indexes 0 and 2. Only the low bit of each
     * shifted value is tested, so bit 31 reads correctly despite the sign-extending shift.
     */
    private boolean[] parseIntToArray(int intSign) {
        boolean[] signs = new boolean[32];

        if (0 != intSign) {
            for (int i = 0; i < signs.length; i++) {
                int sign = intSign >> i;
                signs[i] = (sign & 0x1) == 1;
            }
        }

        return signs;
    }

    public String getTaskExtra() {
        return mTaskExtra;
    }

    /**
     * Parses mTaskExtra as a decimal int and returns 0 when it is null, empty or not a number,
     * such as the LOTTERY and FREEBOOK markers.
     */
    public int getTaskExtraInt() {
        int result = 0;
        if (!TextUtils.isEmpty(mTaskExtra)) {
            try {
                result = Integer.valueOf(mTaskExtra);
            } catch (NumberFormatException ignored) {}
        }
        return result;
    }
}
