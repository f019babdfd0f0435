/*
 * Fills a recommended post row that has text and one voice bubble. bind hides the text when it is
 * empty and clears the voice container. When resources exist, it inflates a single item_voice_list
 * row for the first entry, setting its bubble width and duration label from the clip's time.
 * Tapping the bubble reports a click event and passes the row's icon and URL to
 * VoicePlayUtils.playVoiceByUrl.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.FollowVoiceViewHolder;
import com.zaldeto.reader.me.helper.VoicePlayUtils;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;

import java.util.List;

public class VoiceMoreItemProvider extends BaseDynamicRecommendItem {

    public VoiceMoreItemProvider(int viewType) {
        super(viewType);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        FollowVoiceViewHolder holder = null;
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.item_dynamic_recommend_one_voice_more, parent, false);
            holder = new FollowVoiceViewHolder(view);
        }
        return holder;
    }

    @Override
    public void bind(final Activity activity, BaseViewHolder holder, final DynamicData data, int pos) {
        super.bind(activity, holder, data, pos);
        if (activity == null || holder == null || data == null) {
            return;
        }
        FollowVoiceViewHolder tempHolder = ((FollowVoiceViewHolder) holder);
        EmojiTextView dynamicContent = tempHolder.getContent();
        LinearLayout voiceList = tempHolder.getVoiceList();

        if (TextUtils.isEmpty(data.content)) {
            dynamicContent.setVisibility(View.GONE);
        } else {
            dynamicContent.setVisibility(View.VISIBLE);
            dynamicContent.setEmojiText(data.content);
        }
        List<PhotoOrVoiceData> resourceList = data.resourceList;
        // Rows from an earlier bind of a recycled holder are cleared first, so rows do not pile
        // up and a null or empty list shows none.
        voiceList.removeAllViews();
        if (resourceList != null && resourceList.size() > 0) {
            // Only the first entry becomes a row, so at most one bubble shows however many clips
            // the post has.
            final PhotoOrVoiceData voice = resourceList.get(0);
            View childView = LayoutInflater.from(activity).inflate(R.layout.item_voice_list, null, false);
            voiceList.addView(childView);
            // voiceIcon is final so the click listener can pass this row's icon to the player.
            final ImageView voiceIcon = (ImageView) childView.findViewById(R.id.iv_record_voice);
            ImageView voiceBg = (ImageView) childView.findViewById(R.id.iv_record_voice_bg);
            // The bubble width comes from the clip length through
            // VoicePlayUtils.setVoiceBubbleWidth, the same call the normal voice row makes for
            // each of its clips.
            VoicePlayUtils.setVoiceBubbleWidth(voiceBg, voice.time);
            TextView voiceTime = (TextView) childView.findViewById(R.id.tv_record_time);
            voiceTime.setText(TimeUtils.formatMinutesSeconds(voice.time));
            // The listener sits on the bubble background, not the icon; each bind builds a fresh
            // row after the old ones are cleared, so no earlier listener stays attached.
            voiceBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatReporter.reportEventPair(activity,"Click", "name", "nearbyClick6");
                    VoicePlayUtils.playVoiceByUrl(activity,voiceIcon,voice.url);
                }
            });
        }
    }
}
