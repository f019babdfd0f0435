/*
 * Binds a subject recommendation section made of a cover image and a description. createViewHolder
 * inflates the subject layout into a DescribeCoverViewHolder. bind sets the description when it is
 * non-empty and loads data.imgUrl into the cover through the shared ImageLoader, using one
 * drawable as both placeholder and error image. Unlike the single-cover section, it reports no
 * statistics event.
 */
package com.zaldeto.reader.bookstore.recommend.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookstore.viewholder.DescribeCoverViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;

public class SubjectRecommendItem extends RecommendItemBinder {

    public SubjectRecommendItem(int type) {
        super(type);
    }

    @Override
    public TitleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        DescribeCoverViewHolder viewHolder = null;
        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_rcd_subject, parent, false);
            viewHolder = new DescribeCoverViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void bind(final Context context, TitleViewHolder viewHolder, final RecommendData data, int position) {
        // The parent bind runs before the null checks, so it receives the arguments as passed.
        super.bind(context, viewHolder, data, position);
        if (context == null || viewHolder == null || data == null) {
            return;
        }

        // The cast relies on the holder having been created by createViewHolder above.
        DescribeCoverViewHolder holder = (DescribeCoverViewHolder) viewHolder;
        TextView describeView = holder.getDescribeView();
        // An empty description skips setText, so the view keeps whatever text it already had.
        if (describeView != null && !TextUtils.isEmpty(data.describe)) {
            describeView.setText(data.describe);
        }

        ImageView imgView = holder.getCoverImage();
        if (imgView != null) {
            String imgUrl = data.imgUrl;
            // The placeholder shows while the image loads, and the same drawable replaces it if
            // the load fails.
            ImageRequest request = new ImageRequest.Builder().setSource(imgUrl).setPlaceholder(R.mipmap.loading_img_rank).
                    setErrorResId(R.mipmap.loading_img_rank).setTarget(imgView).build();
            ImageLoader.getInstance().loadImage(context,request);
        }
    }
}
