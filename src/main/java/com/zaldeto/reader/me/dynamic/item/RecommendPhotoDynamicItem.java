/*
 * Renders a recommended post with optional text and a single photo. The parent bind fills the
 * avatar, follow, like and chat parts. This class then shows the emoji-aware text and fits the
 * first resource's image into a bounded box. Tapping the image reports an event and opens the
 * full-size viewer.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.FollowTextPhotoViewHolder;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.ui.activity.BrowseBigPicActivity;

import java.util.ArrayList;

/**
 * 推荐的一张图片
 */
public class RecommendPhotoDynamicItem extends BaseDynamicRecommendItem {
    public RecommendPhotoDynamicItem(int type) {
        super(type);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // A null inflater yields a null holder; the holder built here must also pass the
        // FollowPostViewHolder cast in the parent bind.
        return inflater != null ? new FollowTextPhotoViewHolder(inflater.inflate(R.layout.item_dynamic_recommend_one_photo, parent, false)) : null;
    }

    @Override
    public void bind(final Activity activity, BaseViewHolder holder, final DynamicData data, int position) {
        super.bind(activity, holder, data, position);
        if (activity != null && holder != null && data != null) {

            // The holder must be a FollowTextPhotoViewHolder, or this cast throws.
            FollowTextPhotoViewHolder viewHolder = (FollowTextPhotoViewHolder) holder;
            // 内容
            EmojiTextView text = viewHolder.getContent();
            // 图片
            final ImageView imageView = viewHolder.getPhotoOne();

            // 文字显示区
            if (TextUtils.isEmpty(data.content)) {
                // Empty content hides the text view so it takes no space; other content is shown
                // with emoji rendering.
                text.setVisibility(View.GONE);
            } else {
                text.setVisibility(View.VISIBLE);
                text.setEmojiText(data.content);
            }

            // 图片
            if (data.resourceList != null && data.resourceList.size() != 0) {
                // Only the first resource is used, even when more are present.
                if (data.resourceList.size() > 0) {
                    // 加载图片
                    final PhotoOrVoiceData photoOrVoiceData = data.resourceList.get(0);
                    int defaultWidth = 100;
                    int defaultHeight = 100;
                    // A width or height of 0 falls back to 100 dp in pixels, for example a photo
                    // stored with 0 by 0 is fitted as a 100 by 100 dp square.
                    int height = photoOrVoiceData.height == 0 ? DeviceUtils4.dipToPx((Context) activity, defaultHeight) :
                            photoOrVoiceData.height;
                    int width = photoOrVoiceData.width == 0 ? DeviceUtils4.dipToPx((Context) activity, defaultWidth) :
                            photoOrVoiceData.width;

                    // Same 178 dp wide, 182 dp tall box as the normal single-photo item; size[0]
                    // becomes the height and size[1] the width.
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
                        // 统计
                        StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick5");
                        // The viewer gets a one-item list and starts at index 0.
                        ArrayList<String> list = new ArrayList<>();
                        list.add(data.resourceList.get(0).url);
                        BrowseBigPicActivity.start(activity, 0, list, false);
                    }
                });
            }
        }
    }
}
