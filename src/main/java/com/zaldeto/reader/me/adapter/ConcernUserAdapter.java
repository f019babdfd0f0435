/*
 * Binds a list of user records to HeaderFooterAdapter rows inflated from item_concern_fragment
 * into a ConcernViewHolder. Each row shows the avatar, nickname, optional city and publish counts.
 * Its button is always styled with the cancel-concern text. Two optional listeners receive the row
 * position: one for the button area and one for the rest of the row. The list comes from the
 * constructor, which turns null into an empty list, or from setUsers, which stores it as given. A
 * null list counts as zero rows.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.ConcernViewHolder;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.social.ConcernUserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 用户关注 Adapter
 */

public class ConcernUserAdapter extends HeaderFooterAdapter {
    private Context context;
    /**
     * Binding reads this list directly with get(position), so it must be non-null and hold an
     * entry at every position that getRealItemCount reports.
     */
    private List<ConcernUserData> users;
    private OnItemClickListener onItemClickListener;
    //关注点击监听器
    private OnFollowClickListener onFollowClickListener;

    public ConcernUserAdapter(Context context, List<ConcernUserData> users) {
        super(context);
        this.context = context;
        this.users = (users == null ? new ArrayList<ConcernUserData>() : users);
    }

    public void setUsers(List<ConcernUserData> users) {
        this.users = users;
    }

    public ConcernViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(context, R.layout.item_concern_fragment, null);
        ConcernViewHolder viewHolder = new ConcernViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    public void bindUserViewHolder(final ConcernViewHolder holder, final int position) {
        //获取关注用户数据
        ConcernUserData user = users.get(position);

        // The user's sex is passed to AvatarUtils along with the image id.
        AvatarUtils.loadAvatarWithSex(context, holder.avatar, user.imageid, user.sex);
        holder.nickname.setText(user.nickname);
        //地址
        if (!TextUtils.isEmpty(user.locationCity) && !"null".equals(user.locationCity)) {
            // The city shows only when it is non-empty and is not the literal string "null";
            // otherwise the whole location layout is hidden. Both branches set visibility, so a
            // recycled holder does not keep the previous row's state.
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.location.setText(user.locationCity);
        } else {
            holder.locationLayout.setVisibility(View.GONE);
        }
        //发布信息
        holder.publishInfo.setText(context.getString(R.string.me_concern_publish_info_text,
                user.diaryCount, user.photoCount, user.voiceCount));
        //关注按钮
        holder.concernButton.setText(context.getResources().getString(R.string.me_concern_cancel_concern_text));
        // Text, color and background are set the same way on every bind, whatever the user data,
        // so every row appears in the cancel-concern state.
        holder.concernButton.setTextColor(ContextCompat.getColor(context, R.color.gray_8D8D8D));
        holder.concernLayout.setBackgroundResource(R.drawable.shape_white_fill_gray_stroke_concern_btn_bg);
        // Reports concernLayout as the view, not the clicked v, together with the position
        // captured at bind. What the click does is left entirely to the listener.
        holder.concernLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFollowClickListener != null) {
                    onFollowClickListener.onFollowClick(holder.concernLayout, position);
                }
            }
        });
        // Row taps go to a separate listener. Because concernLayout has its own click listener,
        // taps on it are handled there and do not reach this one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserViewHolder((ConcernViewHolder) holder, position);
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public int getRealItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * 设置 Item 的点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置取消关注按钮点击监听
     */
    public void setOnFollowClickListener(OnFollowClickListener onFollowClickListener) {
        this.onFollowClickListener = onFollowClickListener;
    }

    public interface OnItemClickListener {
        /**
         * 当 Item 被点击时执行
         */
        void onItemClick(View view, int position);
    }


    /**
     * 关注点击监听器
     */
    public interface OnFollowClickListener {
        void onFollowClick(View view, int position);
    }
}
