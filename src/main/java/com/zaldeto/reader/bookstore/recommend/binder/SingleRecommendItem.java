/*
 * Binds a single-cover recommendation section. createViewHolder inflates the one-cover layout into
 * a CoverViewHolder. bind sets the section title when it is non-empty, loads the section image
 * from data.imgUrl through the shared ImageLoader, and reports a "View" event every time it runs.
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
import com.zaldeto.reader.bookstore.viewholder.CoverViewHolder;
import com.zaldeto.reader.bookstore.viewholder.TitleViewHolder;
import com.zaldeto.reader.bookstore.mapping.bookstore.RecommendData;
import com.zaldeto.reader.common.helper.StatReporter;

public class SingleRecommendItem extends RecommendItemBinder {

    public SingleRecommendItem(int type) {
        super(type);
    }

    @Override
    public TitleViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        CoverViewHolder viewHolder = null;
        if (inflater != null) {
            View itemView = inflater.inflate(R.layout.item_rcd_recommend_one, parent, false);
            viewHolder = new CoverViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void bind(final Context context, TitleViewHolder viewHolder, final RecommendData data, int position) {
        // The parent bind is called before the null checks and receives the raw arguments.
        super.bind(context, viewHolder, data, position);
        if (context == null || viewHolder == null || data == null) {
            return;
        }

        // The cast relies on the holder having been produced by createViewHolder above.
        CoverViewHolder holder = (CoverViewHolder) viewHolder;
        TextView titleView = holder.getTitleView();
        // An empty title skips setText, leaving the view's existing text in place.
        if (titleView != null && !TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
        }

        ImageView imgView = holder.getCoverImage();
        if (imgView != null) {
            String imgUrl = data.imgUrl;
            // The same drawable serves as both the placeholder and the error image, so a failed
            // load looks the same as one still in progress.
            ImageRequest request = new ImageRequest.Builder().setSource(imgUrl).setPlaceholder(R.mipmap.loading_img_rank).
                    setErrorResId(R.mipmap.loading_img_rank).setTarget(imgView).build();
            ImageLoader.getInstance().loadImage(context,request);
        }
        // The view event is sent on each call to bind, so a section that is bound again reports
        // again.
        StatReporter.reportEventPair(context, "View", "name", "bookstore2");
    }
}
