/*
 * Fills a recommended post row that has text and a single voice clip. bind hides the text when it
 * is empty. If there is at least one resource, it shows the duration of the first one and makes
 * the play button start that clip through the shared VoicePlayer instance. The listener given to
 * play swaps the button image while the clip plays and restores it on error or completion.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.FollowRecordViewHolder;
import com.zaldeto.reader.me.helper.VoicePlayer;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;

public class VoiceItemProvider extends BaseDynamicRecommendItem {

    public VoiceItemProvider(int viewType) {
        super(viewType);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        FollowRecordViewHolder holder = null;
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.item_dynamic_recommend_one_voice, parent, false);
            holder = new FollowRecordViewHolder(view);
        }
        return holder;
    }

    @Override
    public void bind(final Activity activity, BaseViewHolder holder, final DynamicData data, int pos) {
        super.bind(activity, holder, data, pos);
        if (activity == null || holder == null || data == null) {
            return;
        }
        FollowRecordViewHolder tempHolder = ((FollowRecordViewHolder) holder);
        EmojiTextView dynamicContent = tempHolder.getContent();
        final ImageView recordPlay = tempHolder.getRecordPlay();
        TextView recordTime = tempHolder.getRecordTime();

        if (TextUtils.isEmpty(data.content)) {
            dynamicContent.setVisibility(View.GONE);
        } else {
            dynamicContent.setVisibility(View.VISIBLE);
            dynamicContent.setEmojiText(data.content);
        }
        // With no resources, the duration label and play button keep whatever they held before.
        if (data.resourceList == null || data.resourceList.size() == 0) {
            //do nothing
        } else {
            // Only the first resource is used; any further entries in the list are not shown by
            // this row.
            final PhotoOrVoiceData voice = data.resourceList.get(0);
            recordTime.setText(TimeUtils.formatMinutesSeconds(voice.time));
            recordPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //推荐的点击语音
                    StatReporter.reportEventPair(activity, "Click", "name", "nearbyClick6");
                    // The callback captures the recordPlay view that was bound when the tap
                    // happened, so image changes go to that ImageView.
                    VoicePlayer.getInstance().play(voice.url, new VoicePlayer.Listener() {

                        @Override
                        public void onPrepared(String voiceUrl) {
                            // recommend_voice2 marks the playing state once the player reports
                            // that the clip is prepared.
                            recordPlay.setImageResource(R.mipmap.recommend_voice2);
                        }

                        @Override
                        public void onError(String voiceUrl, String erroMsg) {
                            // Error and completion both go back to recommend_voice1, so the button
                            // returns to its idle image however playback ends.
                            recordPlay.setImageResource(R.mipmap.recommend_voice1);
                        }

                        @Override
                        public void onCompleted(String voiceUrl) {
                            recordPlay.setImageResource(R.mipmap.recommend_voice1);
                        }
                    });
                }
            });
        }
    }
}
