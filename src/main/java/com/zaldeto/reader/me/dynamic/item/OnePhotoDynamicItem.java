/*
 * Renders a normal-feed post with a single photo. The parent bind fills the shared parts first;
 * then the first resource's image is fitted into a bounded box and loaded, and tapping it opens
 * the full-size viewer with only that image's URL.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.ImageHelper;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.SinglePhotoPostViewHolder;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.ui.activity.BrowseBigPicActivity;

import java.util.ArrayList;

/**
 * 主页动态一张照片
 */
public class OnePhotoDynamicItem extends BaseDynamicNormalItem {

    public OnePhotoDynamicItem(int type) {
        super(type);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // A null inflater yields a null holder instead of an inflated view.
        return inflater != null ? new SinglePhotoPostViewHolder(inflater.inflate(R.layout.item_dynamic_one_photo_normal, parent, false)) : null;
    }

    @Override
    public void bind(final Activity activity, BaseViewHolder holder, final DynamicData data, int position) {
        super.bind(activity, holder, data, position);
        if (activity != null && holder != null && data != null) {

            // The holder must be a SinglePhotoPostViewHolder, or this cast throws.
            SinglePhotoPostViewHolder viewHolder = (SinglePhotoPostViewHolder) holder;
            final ImageView imageView = viewHolder.getPhotoOne();

            // 图片
            if (data.resourceList != null && data.resourceList.size() != 0) {
                // Only the first resource is shown; any further entries are ignored.
                if (data.resourceList.size() > 0) {
                    // 加载图片
                    final PhotoOrVoiceData photoOrVoiceData = data.resourceList.get(0);
                    int defaultWidth = 100;
                    int defaultHeight = 100;
                    // A stored width or height of 0 falls back to 100 dp in pixels, so a photo
                    // with both 0 is fitted as a 100 by 100 dp square.
                    int height = photoOrVoiceData.height == 0 ? DeviceUtils4.dipToPx((Context) activity, defaultHeight) :
                            photoOrVoiceData.height;
                    int width = photoOrVoiceData.width == 0 ? DeviceUtils4.dipToPx((Context) activity, defaultWidth) :
                            photoOrVoiceData.width;

                    // The target box is 178 dp wide with at most 182 dp of height; calcProperSize
                    // takes height first and returns height in size[0] and width in size[1].
                    int itemWidth = DeviceUtils4.dipToPx(BaseApplication.getContext(), 178);
                    int maxHeight = DeviceUtils4.dipToPx(BaseApplication.getContext(), 182);
                    int[] size = BitmapUtils.calcProperSize(height, width, itemWidth, maxHeight);
                    // The cast requires the image's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    params.height = size[0];
                    params.width = size[1];
                    imageView.setLayoutParams(params);
                    ImageHelper.loadLoginBackground(activity, imageView, photoOrVoiceData.url, 1);
                }
                // 点击大图
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(data.resourceList.get(0).url);
                        BrowseBigPicActivity.start(activity, 0, list, false);
                    }
                });
            }
        }
    }
}
