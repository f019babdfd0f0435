/*
 * Shows avatar photos in a plain RecyclerView.Adapter, with rows inflated from item_photo_wall.
 * Each avatar view's height is set to a quarter of the screen width less padding, and the image is
 * loaded by its imageid. Taps go to an optional ItemClickListener with the holder's current
 * adapter position. The list is set through setAvatars and counts as zero rows while null.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.me.adapter.holder.AvatarViewHolder;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.social.AvatarListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 照片墙 Adapter
 */
public class PhotoWallAdapter extends RecyclerView.Adapter {
    private Context context = null;
    private ArrayList<AvatarListData> avatars = null;	//头像编号集合

    private ItemClickListener onItemClickListener = null;	//Item点击监听器

    public PhotoWallAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoViewHolder((AvatarViewHolder) holder, position);
    }



    /** 创建照片墙 ViewHolder */
    public AvatarViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        final AvatarViewHolder holder;

        // Without a context nothing is inflated and null is returned as the holder.
        if( context != null ) {
            final View layout = LayoutInflater.from(context).inflate(R.layout.item_photo_wall, parent, false);
            holder = new AvatarViewHolder(layout);
        } else {
            holder = null;
        }

        return holder;
    }

    /**
     * 绑定照片墙 ViewHolder
     * @param holder ViewHolder
     * @param position 位置
     */
    public void bindPhotoViewHolder(final AvatarViewHolder holder, final int position) {
        // Binding is skipped when the context or list is missing, when the position is past the
        // end, or when the entry itself is null.
        if( context == null || avatars == null || position >= avatars.size() ) {
            return;
        }

        final AvatarListData avatar = avatars.get(position);
        if( avatar == null ) {
            return;
        }

        //设置 ImageView 大小
        final ImageView avatarView = holder.getAvatar();
        // The cast requires the avatar view's params to be FrameLayout.LayoutParams, so its parent
        // in item_photo_wall must be a FrameLayout.
        final ViewGroup.LayoutParams layoutParams = (FrameLayout.LayoutParams) (avatarView.getLayoutParams());
        // Side length is (screenWidth − 4 × dp_16) / 4, truncated to int. A 1080 px screen with
        // dp_16 at 48 px gives (1080 − 192) / 4 = 222 px. Only the height is set here, so the
        // width comes from the layout.
        int       size         = (int) ((DeviceUtils4.getScreenWidth(context) - (4 * context.getResources().getDimension(R.dimen.dp_16))) / 4);
        layoutParams.height = size;
        avatarView.setLayoutParams(layoutParams);

        if( avatarView != null ) {
            //设置头像
            AvatarUtils.loadAvatar(context, avatarView, avatar.imageid);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( onItemClickListener != null ) {
                    // getAdapterPosition is read at click time, so the reported position reflects
                    // later inserts or removals rather than the position at bind.
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    /** 获取 Adapter 的 Item 总数目 */
    @Override
    public int getItemCount() {
        return (avatars == null) ? 0 : avatars.size();
    }

    /** 设置头像编号集合 */
    public void setAvatars(List<AvatarListData> avatars) {
        // The cast requires callers to pass an ArrayList or null. The list is stored as given, not
        // copied.
        this.avatars = (ArrayList<AvatarListData>) avatars;
    }

    //设置 Item 点击监听器
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
