/*
 * Renders a normal-feed post whose photos fill a non-scrolling grid. Each bind builds a fresh
 * PhotoGridAdapter over data.resourceList, and taps on empty grid space are forwarded to the row
 * itself.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;
import com.zaldeto.reader.me.adapter.PhotoGridAdapter;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.GridPhotoPostViewHolder;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;

/**
 * 网格布局的照片动态
 */
public class PhotoGridDynamicItem extends BaseDynamicNormalItem {
    public PhotoGridDynamicItem(int type) {
        super(type);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflater != null ? new GridPhotoPostViewHolder(inflater.inflate(R.layout.item_dynamic_photo_normal, parent, false)) : null;
    }

    @Override
    public void bind(final Activity activity, final BaseViewHolder holder, final DynamicData data, int position) {
        super.bind(activity, holder, data, position);
        if (activity != null && holder != null && data != null) {
            // The holder must be a GridPhotoPostViewHolder, or this cast throws.
            final GridPhotoPostViewHolder viewHolder = (GridPhotoPostViewHolder) holder;
            NoScrollingGridView photoGrid = viewHolder.getPhotoGrid();
            // A new adapter on every bind keeps a recycled row from showing the photos of an
            // earlier post.
            PhotoGridAdapter adapter = new PhotoGridAdapter(activity, data.resourceList, false);
            photoGrid.setAdapter(adapter);
            // 点击网格空白处时交给整个条目处理
            adapter.setEmptyClickListener(new PhotoGridAdapter.OnEmptyClickListener() {
                @Override
                public void onEmptyClick() {
                    // Taps on empty grid space act like a tap on the whole row, by calling
                    // performClick on the row's view.
                    viewHolder.itemView.performClick();
                }
            });
        }
    }
}
