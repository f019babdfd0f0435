/*
 * Feeds a RecyclerView of the tipping ranking for a book through HeaderFooterAdapter. Rank comes
 * only from position in the list, so addRanks must receive entries already in rank order. bindRank
 * colours the avatar border and picks a badge for the first three positions, resets both for later
 * rows, and fills in the nickname and total amount. The constructor seeds an empty list and the
 * default avatar used while an image loads or when it fails.
 */
package com.zaldeto.reader.bookstore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder2.RewardRankViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookdetail.RewardRank;
import com.zaldeto.reader.me.helper.AvatarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏排行榜列表适配器
 */
public class RewardRankAdapter extends HeaderFooterAdapter {

    private Context context = null;// 上下文
    private ArrayList<RewardRank> ranks = null;// 打赏排行列表
    private int placeholderResId = 0;// 占位图资源Id

    /**
     @param  ctx  上下文
     */
    public RewardRankAdapter(Context ctx) {
        super(ctx);

        context = ctx;

        ranks = new ArrayList<RewardRank>();
        placeholderResId = AvatarUtils.getSelfDefaultAvatar();
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRank((RewardRankViewHolder) holder, position);
    }

    @Override
    public int getRealItemCount() {
        return ranks == null ? 0 : ranks.size();
    }

    /**
     * 创建打赏排行视图Holder
     *
     @param  parent     父容器
     @param  viewType   视图类型（打赏排行不需要区分）
     @return 打赏排行视图Holder
     */
    public RewardRankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
        return context == null ? null : new RewardRankViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_reward_rank, parent, false));
    }

    /**
     * 绑定打赏排行信息
     *
     * @param holder ViewHolder
     * @param position 索引
     */
    public void bindRank(RewardRankViewHolder holder, int position) {
        // Positions at or beyond the list size are skipped.
        if (context == null || ranks == null || position >= ranks.size()) {// 检查数据位置可用性
            return;
        }

        RewardRank rank = ranks.get(position);// 获取打赏排行信息
        if (rank == null) {
            return;
        }

        CircleImageView avatarView = holder.getAvatar();// 绑定头像
        if(avatarView != null) {
            // Every row sets a border colour, so a recycled row never keeps a podium colour.
            // Positions 0, 1 and 2 each get their own colour, and positions from 3 up use the
            // default.
            int resId = R.color.circle_imageview_border_color;
            if (position == 0) {
                resId = R.color.yellow_FF7500;
            } else if (position == 1) {
                resId = R.color.yellow_FFCD00;
            } else if (position == 2) {
                resId = R.color.blue_6FCEFA;
            }
            avatarView.setBorderColor(ContextCompat.getColor(context, resId));
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(rank.avatar)
                    .setPlaceholder(placeholderResId)
                    .setErrorResId(placeholderResId)
                    .setTarget(avatarView)
                    .build();

            ImageLoader.getInstance().loadImage(context, imageRequest);
        }

        TextView nickView= holder.getNick();// 绑定昵称
        if(nickView != null && (!TextUtils.isEmpty(rank.nickname))) {
            nickView.setText(rank.nickname);
        }

        TextView rewardView = holder.getReward();// 绑定打赏数
        if(rewardView != null) {
            // total_amount is formatted with the same string resource the tipping list uses for
            // its count.
            String rewardStr = context.getString(R.string.tv_reward_list_activity_reward_count,
                    rank.total_amount);// 格式化次数
            rewardView.setText(rewardStr);
        }

        ImageView rankView = holder.getRank();// 绑定排行图标
        if(rankView != null) {
            // Only positions 0 to 2 show a badge: 0 gets bookdetail1, 1 gets bookdetail2, and 2
            // keeps the bookdetail3 default. Other rows hide the badge, which also clears one left
            // on a recycled view.
            if(position < 3) {// 当前前三名时显示排名
                int resId = R.mipmap.bookdetail3;
                if (position == 0) {
                    resId = R.mipmap.bookdetail1;
                } else if (position == 1) {
                    resId = R.mipmap.bookdetail2;
                }
                rankView.setVisibility(View.VISIBLE);
                rankView.setBackgroundResource(resId);
            } else {// 否则隐藏排名
                rankView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 增加打赏排行列表
     *
     * @param list 打赏排行列表
     */
    public void addRanks(List<RewardRank> list) {
        // Entries are appended after the existing ones, so a later page continues the ranking and
        // its positions keep counting up across calls.
        if (list == null || list.size() == 0) {
            return;
        }
        if (ranks == null) {
            ranks = new ArrayList<RewardRank>();
        }
        ranks.addAll(list);
    }

}
