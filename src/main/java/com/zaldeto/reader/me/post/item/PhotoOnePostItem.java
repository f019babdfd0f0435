/*
 * Renders a post that shows one photo. PostDeletableItem binds the shared parts first. Then the
 * first PhotoData in resourceList sizes the single ImageView: its height and width (100 dp when
 * either is 0) and a 178 by 182 dp box are passed to BitmapUtils.calcProperSize, and the thumbnail
 * is loaded. Tapping the image opens BrowseBigPicActivity at index 0 with that photo's url.
 */
package com.zaldeto.reader.me.post.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.ImageHelper;
import com.zaldeto.reader.me.adapter.post.holder.BasePostViewHolder;
import com.zaldeto.reader.me.adapter.post.holder.SinglePhotoPostViewHolder;
import com.zaldeto.reader.me.mapping.post.PersonPost;
import com.zaldeto.reader.me.mapping.post.PhotoData;
import com.zaldeto.reader.me.ui.activity.BrowseBigPicActivity;

import java.util.ArrayList;

public class PhotoOnePostItem extends PostDeletableItem {

    public PhotoOnePostItem(int viewType) {
        super(viewType);
    }

    @Override
    public BasePostViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        BasePostViewHolder normalViewHolder = null;
        View convertView = null;

        // With no inflater this returns null and no layout is inflated.
        if (layoutInflater != null) {
            convertView = layoutInflater.inflate(R.layout.item_post_one_photo_normal, parent,
                    false);
            normalViewHolder = new SinglePhotoPostViewHolder(convertView);
        }

        return normalViewHolder;
    }

    @Override
    public void bindView(final Activity activity, BasePostViewHolder itemViewHolder,
                         final PersonPost dataBean, int position) {
        super.bindView(activity, itemViewHolder, dataBean, position);
        if (activity == null || itemViewHolder == null || dataBean == null) {
            return;
        }

        // The cast relies on createViewHolder above having built a SinglePhotoPostViewHolder.
        SinglePhotoPostViewHolder holder = (SinglePhotoPostViewHolder) itemViewHolder;
        ImageView photoOne = holder.getPhotoOne();

        // A post with no resources keeps the shared binding but gets no image size, thumbnail or
        // click listener, because this returns before the listener is set.
        if (dataBean.resourceList == null || dataBean.resourceList.size() == 0) {
            return;
        }

        if (dataBean.resourceList.size() > 0) {
            PhotoData photo = dataBean.resourceList.get(0);

            // 根据宽和高，计算压缩比例
            int height = photo.height == 0 ? DeviceUtils4.dipToPx(activity, 100) : photo.height;
            int width = photo.width == 0 ? DeviceUtils4.dipToPx(activity, 100) : photo.width;
            // The box is converted with the application context, while the fallback 100 dp sizes
            // use the activity.
            int dw = DeviceUtils4.dipToPx(BaseApplication.getInstance(), 178);
            int dh = DeviceUtils4.dipToPx(BaseApplication.getInstance(), 182);
            // Arguments go height first, then width, then dw (178 dp) and dh (182 dp); result[0]
            // is later applied as the height and result[1] as the width.
            int[] result = BitmapUtils.calcProperSize(height, width, dw, dh);

            // The cast requires the ImageView's parent to be a LinearLayout. Setting the params
            // again makes the view lay out at the new size.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoOne.getLayoutParams();
            params.height = result[0];
            params.width = result[1];
            photoOne.setLayoutParams(params);

            // The list shows the thumbUrl image, while a tap opens the url field of the same
            // photo.
            ImageHelper.loadLoginBackground(activity, photoOne, photo.thumbUrl, 1);
        }

        // 设置图片点击
        photoOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first photo's url is sent, so the viewer opens a one-item list at
                // position 0.
                ArrayList<String> urls = new ArrayList<String>();

                urls.add(dataBean.resourceList.get(0).url);
                BrowseBigPicActivity.start(activity, 0, urls, false);
            }
        });
    }

}
