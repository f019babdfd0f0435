/*
 * Renders a post with several photos. The grid layout is inflated into a GridPhotoPostViewHolder,
 * and PostDeletableItem fills the shared header, counts and menu. The post's resourceList is then
 * converted with PhotoConverter and given to a new PhotoGridAdapter on a NoScrollingGridView. Taps
 * on empty grid cells are passed on as a click on the whole row view.
 */
package com.zaldeto.reader.me.post.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;
import com.zaldeto.reader.me.adapter.PhotoGridAdapter;
import com.zaldeto.reader.me.adapter.post.holder.BasePostViewHolder;
import com.zaldeto.reader.me.adapter.post.holder.GridPhotoPostViewHolder;
import com.zaldeto.reader.me.helper.PhotoConverter;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.mapping.post.PersonPost;

import java.util.List;

public class PhotoGridPostItem extends PostDeletableItem {

    public PhotoGridPostItem(int viewType) {
        super(viewType);
    }

    @Override
    public BasePostViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        BasePostViewHolder normalViewHolder = null;
        View convertView = null;

        // With no inflater this returns null and no layout is inflated.
        if (layoutInflater != null) {
            convertView = layoutInflater.inflate(R.layout.item_post_photo_normal, parent, false);
            normalViewHolder = new GridPhotoPostViewHolder(convertView);
        }

        return normalViewHolder;
    }

    @Override
    public void bindView(final Activity activity, final BasePostViewHolder itemViewHolder,
                         final PersonPost dataBean, int position) {
        // The shared binding runs before this method's null guard; PostDeletableItem.bindView
        // checks the same three arguments itself and returns early on any null.
        super.bindView(activity, itemViewHolder, dataBean, position);
        if (activity == null || itemViewHolder == null || dataBean == null) {
            return;
        }

        // The cast relies on createViewHolder above having built a GridPhotoPostViewHolder for
        // this view type.
        GridPhotoPostViewHolder holder = (GridPhotoPostViewHolder) itemViewHolder;
        NoScrollingGridView grid = holder.getPhotoGrid();

        List<PhotoOrVoiceData> photos = PhotoConverter.convertPhotos(dataBean.resourceList);

        // A new adapter is built on every bind, so a recycled grid shows only the current post's
        // photos.
        PhotoGridAdapter adapter = new PhotoGridAdapter(activity, photos, false);
        grid.setAdapter(adapter);

        // 点击网格空白处时转为点击整个条目
        adapter.setEmptyClickListener(new PhotoGridAdapter.OnEmptyClickListener() {

            // performClick fires whatever click listener is attached to the row's itemView, so
            // empty cells act like the rest of the row.
            @Override
            public void onEmptyClick() {
                ((GridPhotoPostViewHolder) itemViewHolder).itemView.performClick();
            }
        });
    }

}
