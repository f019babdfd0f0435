/*
 * Feeds a RecyclerView of users who tipped a book through HeaderFooterAdapter, with one row per
 * RewardList entry. The constructor starts with an empty list and takes the user's own default
 * avatar as the image placeholder. addRewards appends pages of entries, and bindReward fills the
 * avatar, nickname, time and count for each position. Nothing here refreshes the RecyclerView, so
 * the caller must do that after adding entries.
 */
package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder2.UserInfoViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardList;
import com.zaldeto.reader.bookstore.mvp.util.TimeFormatter;
import com.zaldeto.reader.me.helper.AvatarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏用户列表适配器
 */
public class RewardListAdapter extends HeaderFooterAdapter {

    private Context context = null;// 上下文
    private ArrayList<RewardList> rewards = null;// 打赏用户列表
    private int placeholderResId = 0;// 占位图资源Id

    /**
     @param  ctx  上下文
     */
    public RewardListAdapter(Context ctx) {
        super(ctx);

        context = ctx;

        // Starting with an empty list means getRealItemCount returns 0 before any data arrives.
        rewards = new ArrayList<RewardList>();
        // The same resource serves as both the placeholder and the error image for every avatar.
        placeholderResId = AvatarUtils.getSelfDefaultAvatar();
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createRewardViewHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReward((UserInfoViewHolder) holder, position);
    }

    @Override
    public int getRealItemCount() {
        return rewards == null ? 0 : rewards.size();
    }

    /**
     * 创建打赏用户信息视图Holder
     *
     @param  parent      父容器
     @param  viewType    视图类型
     @return 用户信息视图Holder
     */
    public UserInfoViewHolder createRewardViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, and viewType is not consulted.
        return context == null ? null : new UserInfoViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_reward_list, parent, false));
    }

    /**
     * 绑定打赏用户信息
     *
     * @param holder ViewHolder
     * @param position 索引
     */
    public void bindReward(UserInfoViewHolder holder, int position) {
        // Positions at or beyond the list size are skipped, because this list has no extra empty
        // row.
        if (context == null || rewards == null || position >= rewards.size()) {// 检查数据位置可用性
            return;
        }

        RewardList reward = rewards.get(position);// 获取打赏用户信息
        if (reward == null) {
            return;
        }

        CircleImageView avatarView = holder.getAvatar();// 绑定头像
        if(avatarView != null) {
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(reward.pic)
                    .setPlaceholder(placeholderResId)
                    .setErrorResId(placeholderResId)
                    .setTarget(avatarView)
                    .build();

            ImageLoader.getInstance().loadImage(context, imageRequest);
        }

        TextView nickView= holder.getNick();// 绑定昵称
        if(nickView != null && (!TextUtils.isEmpty(reward.userName))) {
            nickView.setText(reward.userName);
        }

        TextView timeView = holder.getTime();// 绑定时间
        if(timeView != null) {
            // addTime goes to the formatter unscaled, unlike the reply list, which multiplies its
            // time by 1000. The result is set even when it is empty.
            String time = TimeFormatter.formatUpdateTime(context, reward.addTime);// 格式化时间
            timeView.setText(time);
        }

        TextView countView = holder.getCount();// 绑定次数
        // A negative amount leaves the count text as it was; an amount of 0 or more fills the
        // reward-count string resource.
        if ((countView != null) && (reward.amount >= 0)) {
            String count = context.getString(R.string.tv_reward_list_activity_reward_count,
                    reward.amount);// 格式化次数
            countView.setText(count);
        }
    }

    /**
     * 增加打赏用户列表
     *
     * @param list 打赏用户列表
     */
    public void addRewards(List<RewardList> list) {
        // Null or empty input is ignored; otherwise entries go after the existing ones, so pages
        // build up in the order they arrive.
        if (list == null || list.size() == 0) {
            return;
        }
        if (rewards == null) {
            rewards = new ArrayList<RewardList>();
        }
        rewards.addAll(list);
    }

}
