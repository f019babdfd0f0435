/*
 * Shows one sample published post with photos: the author's rose count, avatar, nickname and city,
 * upload counts, text and a photo grid. The constructor inflates the layout into this view and
 * caches its children, so setDynamicData can be called right after construction. setDynamicData
 * only fills the fields from the given data and does nothing for null.
 */
package com.zaldeto.reader.me.ui.childview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.adapter.PhotoGridAdapter;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.mapping.social.DynamicExmapleData;

public class DynamicExamplePhotoItemView extends LinearLayout {
    /**
     * Used for string lookups and to load the avatar and the grid adapter.
     */
    private Activity activity;

    private View rootView;
    private TextView roseCountView; //获取到的玫瑰数量
    private ImageView avatarView; 	//用户头像
    private TextView nicknameView;	//用户昵称
    private LinearLayout locationLayout; //所在城市整个布局
    private TextView locationView;		 //所在城市

    private TextView infoView;       //上传的信息文件数量
    private EmojiTextView contentView;		 //上传的文字内容

    private GridView photosGrid;

    public DynamicExamplePhotoItemView(Activity activity) {
        super(activity);

        this.activity = activity;

        initViews();
    }

    public void initViews() {
        // Inflating with this view as parent attaches the layout as a child, and the call returns
        // this view, so rootView is this view.
        rootView = View.inflate(getContext(), R.layout.dynamic_example_photo_item, this);
        roseCountView = (TextView) rootView.findViewById(R.id.tv_rose_count);
        avatarView = (ImageView) rootView.findViewById(R.id.civ_avatar);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);
        locationView = (TextView) rootView.findViewById(R.id.tv_location);
        infoView = (TextView) rootView.findViewById(R.id.tv_publish_info_collect);
        contentView = (EmojiTextView) rootView.findViewById(R.id.tv_dynamic_content);
        photosGrid = (GridView) rootView.findViewById(R.id.gridView_Photos);
    }

    public void setDynamicData(DynamicExmapleData dynamicExmapleData) {
        if (dynamicExmapleData != null) {
            // The count is appended directly after the hint text, without any formatting.
            roseCountView.setText(activity.getString(R.string.publish_dynamic_example_rose_hint) + dynamicExmapleData.flowerCount);
            AvatarUtils.loadAvatar(activity,avatarView,dynamicExmapleData.imageid);
            nicknameView.setText(TextUtils.isEmpty(dynamicExmapleData.nickname) ? "" : dynamicExmapleData.nickname);
            // The literal string "null" is treated like a missing city and hides the whole
            // location row.
            if (TextUtils.isEmpty(dynamicExmapleData.locationCity) || "null".equals(dynamicExmapleData.locationCity)) {
                locationLayout.setVisibility(GONE);
            } else {
                locationLayout.setVisibility(VISIBLE);
                locationView.setText(dynamicExmapleData.locationCity);
            }
            // The three counts fill the format string's placeholders in the order book, photo,
            // voice.
            infoView.setText(activity.getString(R.string.publish_info_collection_text,dynamicExmapleData.bookCount,dynamicExmapleData.photoCount,dynamicExmapleData.voiceCount));
            contentView.setEmojiText(TextUtils.isEmpty(dynamicExmapleData.content) ? "" : dynamicExmapleData.content);

            // A null or empty resource list hides the grid instead of binding an empty adapter.
            if (dynamicExmapleData.resourceList != null && dynamicExmapleData.resourceList.size() != 0) {
                PhotoGridAdapter adapter = new PhotoGridAdapter(activity,dynamicExmapleData.resourceList,true);
                photosGrid.setAdapter(adapter);
            } else {
                photosGrid.setVisibility(GONE);
            }
        }
    }
}
