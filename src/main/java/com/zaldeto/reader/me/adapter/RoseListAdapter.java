/*
 * Lists received roses, each row showing the sender's avatar, nickname, send time and rose count,
 * on top of HeaderFooterAdapter, whose real-item methods supply these rows. The system sender gets
 * a fixed icon and label and no click action; every other sender opens their user space from the
 * avatar or the name. The list comes from the constructor or setRoses, and positions index it
 * directly.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.RoseViewHolder;
import com.zaldeto.reader.me.mapping.social.RoseListData;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.SpaceNavigator;

import java.util.ArrayList;
import java.util.List;

public class RoseListAdapter extends HeaderFooterAdapter{
    private Context context;
    private List<RoseListData> roses;

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return createRoseViewHolder(parent, viewType);
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRose((RoseViewHolder) holder, position);
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    public RoseListAdapter(Context context, List<RoseListData> list) {
        super(context);
        this.context = context;
        // A null list is replaced by an empty one here, but setRoses stores null as given, which
        // is why getRealItemCount checks for null.
        roses = list == null ? new ArrayList<RoseListData>() : list;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter.
     */
    public void setRoses(List<RoseListData> roses) {
        this.roses = roses;
    }

    public RoseViewHolder createRoseViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; viewType is ignored because every row uses the same layout.
        View viewContent = View.inflate(context, R.layout.item_my_rose_list, null);
        RoseViewHolder holder = new RoseViewHolder(viewContent);
        return holder;
    }

    public void bindRose(RoseViewHolder viewHolder, int position) {

        // rose is final so the click listeners below can open this row's sender.
        final RoseListData rose = roses.get(position);
        // qid "1" is the system sender
        if ("1".equals(rose.qid)) {
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setTarget(viewHolder.ivAvatar)
                    .setSource(Integer.valueOf(R.mipmap.system_head_portrait))
                    .build();
            ImageLoader.getInstance().loadImage(context, imageRequest);
            // Clickability is set in both branches because holders are reused between system and
            // user rows.
            viewHolder.ivAvatar.setClickable(false);
        } else {
            AvatarUtils.loadAvatar(context, viewHolder.ivAvatar, rose.imageid);
            viewHolder.ivAvatar.setClickable(true);
            viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpaceNavigator.openUserSpace(context, rose.qid);
                }
            });
        }
        // The nickname repeats the same system check: a fixed label and no click for the system
        // sender, otherwise the sender's nickname opening their space.
        if ("1".equals(rose.qid)) {
            viewHolder.tvNickname.setText(R.string.rose_system_task_hint);
            viewHolder.tvNickname.setClickable(false);
        } else {
            viewHolder.tvNickname.setText(rose.nickname);
            viewHolder.tvNickname.setClickable(true);
            viewHolder.tvNickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpaceNavigator.openUserSpace(context, rose.qid);
                }
            });
        }

        // 时间
        viewHolder.tvSendTime.setText(rose.send_time);
        // 赠送的鲜花数
        viewHolder.tvRoseNum.setText(context.getString(R.string.my_rose_send_rose_num, rose.num));
    }

    @Override
    public int getRealItemCount() {
        // A null list, possible only after setRoses(null), yields zero rows.
        return roses == null ? 0 : roses.size();
    }

}
