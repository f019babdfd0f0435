/*
 * Shows one sample published post that carries a voice recording. It has the same author, city,
 * count and text fields as the photo sample, plus a play button and a duration. The constructor
 * inflates the layout and caches the children. setDynamicData fills them and, when resources
 * exist, makes the button play the first resource's URL through the shared VoicePlayer, whose
 * callbacks switch the button icon between playing and idle.
 */
package com.zaldeto.reader.me.ui.childview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.VoicePlayer;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.mapping.social.DynamicExmapleData;

/**
 * 动态示例单条数据项
 */
public class DynamicExampleVoiceItemView extends LinearLayout {
    /**
     * Used for string lookups and avatar loading.
     */
    private Activity activity;

    private View rootView;
    private TextView roseCountView; 	//获取到的玫瑰数量
    private ImageView avatarView; 	//用户头像
    private TextView nicknameView;	//用户昵称
    private LinearLayout locationLayout; //所在城市整个布局
    private TextView locationView;		 //所在城市

    private TextView infoView;       //上传的信息文件数量
    private EmojiTextView contentView;		 //上传的文字内容

    private ImageView playButton;   //播放录音按钮

    private TextView timeView;		//录音时间

    public DynamicExampleVoiceItemView(Activity activity) {
        super(activity);

        this.activity = activity;

        initViews();
    }

    //初始化布局元素
    public void initViews() {
        // With this view as parent, the layout is attached to it and rootView is this view.
        rootView = View.inflate(getContext(), R.layout.dynamic_example_voice_item, this);
        roseCountView = (TextView) rootView.findViewById(R.id.tv_rose_count);
        avatarView = (ImageView) rootView.findViewById(R.id.civ_avatar);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);
        locationView = (TextView) rootView.findViewById(R.id.tv_location);
        infoView = (TextView) rootView.findViewById(R.id.tv_publish_info_collect);
        contentView = (EmojiTextView) rootView.findViewById(R.id.tv_dynamic_content);
        playButton = (ImageView) rootView.findViewById(R.id.iv_record_play);
        timeView = (TextView) rootView.findViewById(R.id.tv_record_time);
    }

    //填充获取到的数据
    public void setDynamicData(DynamicExmapleData dynamicExmapleData) {
        if (dynamicExmapleData != null) {
            // The hint text and flower count are joined as they are.
            roseCountView.setText(activity.getString(R.string.publish_dynamic_example_rose_hint) + dynamicExmapleData.flowerCount);
            AvatarUtils.loadAvatar(activity, avatarView, dynamicExmapleData.imageid);
            nicknameView.setText(TextUtils.isEmpty(dynamicExmapleData.nickname) ? "" : dynamicExmapleData.nickname);
            // A city that is empty or the literal "null" hides the location row.
            if (TextUtils.isEmpty(dynamicExmapleData.locationCity) || "null".equals(dynamicExmapleData.locationCity)) {
                locationLayout.setVisibility(GONE);
            } else {
                locationLayout.setVisibility(VISIBLE);
                locationView.setText(dynamicExmapleData.locationCity);
            }
            // The placeholders receive the book, photo and voice counts in that order.
            infoView.setText(activity.getString(R.string.publish_info_collection_text, dynamicExmapleData.bookCount, dynamicExmapleData.photoCount, dynamicExmapleData.voiceCount));
            contentView.setEmojiText(TextUtils.isEmpty(dynamicExmapleData.content) ? "" : dynamicExmapleData.content);

            // Without resources, the duration text and click handler stay unset, so tapping the
            // button runs none of this code.
            if (dynamicExmapleData.resourceList != null && dynamicExmapleData.resourceList.size() != 0) {
                // Only the first resource is used; it is final so the click handler can capture
                // it.
                final PhotoOrVoiceData photoOrVoiceData = dynamicExmapleData.resourceList.get(0);
                // The resource's time field is shown in the form produced by
                // TimeUtils.formatMinutesSeconds.
                timeView.setText(TimeUtils.formatMinutesSeconds(photoOrVoiceData.time));
                //点击录音则播放，不做录制
                playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap passes the URL and a newly created listener to the one shared
                        // player instance.
                        VoicePlayer.getInstance().play(photoOrVoiceData.url, (new VoicePlayer.Listener() {
                            @Override
                            public void onPrepared(String url) {
                                // The icon switches to the playing image once the player reports
                                // the audio is prepared.
                                playButton.setImageResource(R.mipmap.recommend_voice2);
                            }

                            @Override
                            public void onCompleted(String url) {
                                // Completion and errors both put back the idle image.
                                playButton.setImageResource(R.mipmap.recommend_voice1);
                            }

                            @Override
                            public void onError(String url, String error) {
                                playButton.setImageResource(R.mipmap.recommend_voice1);
                            }
                        }
                        ));
                    }
                });
            }
        }
    }
}
