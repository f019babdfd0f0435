/*
 * Shows photos in a two-column grid whose cell heights vary with position, followed by one footer
 * row whose state the caller sets. getItemCount adds one to the list size, and getItemViewType
 * maps the position equal to the size to the footer, so every smaller position indexes photos
 * directly. The footer holder is kept in the public footerHolder once it is created, so callers
 * can switch it among the FooterState values. Item clicks go to the ItemClickListener set through
 * setListener.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.ImageHelper;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.me.mapping.social.PhotoListData;

import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "PhotoAlbumAdapter";
    private final int viewTypeItem = 0;
    private final int viewTypeFooter = 1;
    private Context context;
    private List<PhotoListData> photos;
    private ItemClickListener listener;

    // 构造函数
    public PhotoAlbumAdapter(Context context, List<PhotoListData> photos) {
        this.context = context;
        this.photos = photos;
    }

    // 根据ItemView的类型，来创建不同的View
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_photo_album, parent, false);
            viewHolder = new PhotoViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.photo_album_footer, parent, false);
            // The footer holder is saved so callers can later change its state; it stays null
            // until the footer row has been created.
            viewHolder = footerHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Points at the most recently created footer holder.
     */
    public FooterViewHolder footerHolder;

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhotoViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(v, position);
                }
            });
            PhotoViewHolder mHolder = (PhotoViewHolder) holder;
            // Two columns share the screen width minus three dp_4 gaps; e.g. a 1080px screen with
            // a 12px dp_4 gives (1080 - 36) / 2 = 522px.
            int width = (DeviceUtils4.getScreenWidth(mHolder.coverView.getContext()) - (int) context.getResources().getDimension(R.dimen.dp_4) * 3) / 2;
            ViewGroup.LayoutParams params = mHolder.coverView.getLayoutParams();
            params.width = width;
            int minHeight = 20;//最小高度20px
            // Heights cycle every 20 positions in 15px steps; e.g. position 23 gives 3 * 15 = 45,
            // so the height is 522 + 20 + 45 = 587px.
            int extraHeight = (position % 20) * 15;//高度理论差值15的倍数
            params.height = width + minHeight + extraHeight;//真实高度=默认高度+差值
            mHolder.coverView.setLayoutParams(params);
            mHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageHelper.loadLoginBackground(context, mHolder.coverView, photos.get(position).url, 0);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last photo is the footer; a null list yields no rows at all.
        if (photos != null && position == photos.size()) {
            return viewTypeFooter;
        }
        return viewTypeItem;
    }

    // 重写这个方法，在系统在恰当的时机调用。
    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id identifies a slot, not a photo.
        return (long) position;
    }

    @Override
    public int getItemCount() {
        // An empty but non-null list still yields one row, the footer.
        if (photos == null) return 0;
        return photos.size() + 1;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter.
     */
    public void setPhotos(List<PhotoListData> photos) {
        this.photos = photos;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        View loadingView;
        View endView;
        View networkErrorView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_viewstub);
            endView = itemView.findViewById(R.id.end_viewstub);
            networkErrorView = itemView.findViewById(R.id.network_error_viewstub);
        }

        //根据状态进行显示
        public void setState(FooterState status) {
            // Each case hides all three views first, so at most one of them is visible after a
            // state change.
            DebugLog.debug(TAG, "reduAdapter" + status);

            switch (status) {
                case NORMAL:
                    hideAllViews();
                    break;

                case THEEND:
                    hideAllViews();
                    endView.setVisibility(View.VISIBLE);
                    break;

                case NETWORKERROR:
                    hideAllViews();
                    networkErrorView.setVisibility(View.VISIBLE);
                    break;

                case LOADING:
                    hideAllViews();
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Each view is checked for null, so a footer layout missing any of these ids still works.
         */
        void hideAllViews() {
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            if (endView != null)
                endView.setVisibility(View.GONE);
            if (networkErrorView != null)
                networkErrorView.setVisibility(View.GONE);
        }
    }

    public enum FooterState {
        NORMAL,
        LOADING,
        THEEND,
        NETWORKERROR,
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
