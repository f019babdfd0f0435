/*
 * Feeds blacklisted users into a RecyclerView through HeaderFooterAdapter's real-item hooks, with
 * one view type for every row. Each row is inflated from item_black_list and shows the avatar and
 * nickname. Taps on its blacklist text go to an optional listener, along with the row position.
 * The list comes from the two-argument constructor, which turns null into an empty list, or from
 * setBlacklist, which stores its argument as given. getRealItemCount reports zero while the list
 * is null.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.BlacklistViewHolder;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.social.BlackListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 黑名单 Adapter
 */

public class BlackListAdapter extends HeaderFooterAdapter {
    private Context context;
    /**
     * Read on every count and bind. Null is allowed and counts as zero rows, but binding assumes a
     * non-null list with an entry at the requested position.
     */
    private List<BlackListData> blacklist;
    private OnItemClickListener onItemClickListener;

    public BlackListAdapter(Context context){
        super(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createBlackListViewHolder(parent,viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateRealViewHolder only ever creates a BlacklistViewHolder.
        bindBlackListViewHolder((BlacklistViewHolder) holder,position);
    }

    public BlackListAdapter(Context context, List<BlackListData> blacklist){
        super(context);
        this.context=context;
        this.blacklist=(blacklist==null)?new ArrayList<BlackListData>():blacklist;
    }

    public void setBlacklist(List<BlackListData> blacklist) {
        this.blacklist = blacklist;
    }

    public BlacklistViewHolder createBlackListViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root gets no layout params from the RecyclerView at
        // inflation time.
        View convertView=View.inflate(context,R.layout.item_black_list,null);
        BlacklistViewHolder viewHolder = new BlacklistViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    public void bindBlackListViewHolder(BlacklistViewHolder holder, final int position) {
        BlackListData bean=blacklist.get(position);
        AvatarUtils.loadAvatar(context, holder.avatar, bean.imageid);
        holder.nickname.setText(bean.nickname);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. The position reported is the one captured when this row was bound.
        holder.blacklistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getRealItemCount() {
        return blacklist ==null?0: blacklist.size();
    }

    /** 设置 Item 的点击监听器 */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /** 当 Item 被点击时执行 */
        void onItemClick(View view, int position);
    }

}
