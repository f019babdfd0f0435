/*
 * Fills a normal post row that holds a list of voice clips. bind clears the container and inflates
 * one item_voice_list row per resource, setting each bubble's width and duration label from that
 * clip's time. Each row's bubble plays its own URL through VoicePlayUtils and passes that row's
 * icon along. Unlike the recommended voice rows, no click event is reported.
 */
package com.zaldeto.reader.me.dynamic.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.feed.holder.BaseViewHolder;
import com.zaldeto.reader.me.feed.holder.VoicePostViewHolder;
import com.zaldeto.reader.me.helper.VoicePlayUtils;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;

import java.util.List;

public class VoiceNormalItemProvider extends BaseDynamicNormalItem {

    public VoiceNormalItemProvider(int viewType) {
        super(viewType);
    }

    @Override
    public BaseViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        VoicePostViewHolder holder = null;
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.item_dynamic_voice_normal, parent, false);
            holder = new VoicePostViewHolder(view);
        }
        return holder;
    }

    @Override
    public void bind(final Activity activity, final BaseViewHolder holder, final DynamicData data, final int pos) {
        super.bind(activity, holder, data, pos);
        if (activity == null || holder == null || data == null) {
            return;
        }
        VoicePostViewHolder tempHolder = ((VoicePostViewHolder) holder);
        LinearLayout voiceList = tempHolder.getVoiceList();

        List<PhotoOrVoiceData> resourceList = data.resourceList;
        // Rows from an earlier bind are cleared before the loop, so rebinding a recycled holder
        // does not duplicate them, and a null or empty list shows none.
        voiceList.removeAllViews();
        if (resourceList != null && resourceList.size() > 0) {
            // One row is added per entry in list order; for example, three clips give three rows
            // stacked in the container.
            for (int i = 0; i < resourceList.size(); i++) {
                // A new final variable on each pass means every listener captures its own clip,
                // not the last one in the loop.
                final PhotoOrVoiceData voice = resourceList.get(i);

                View childView = LayoutInflater.from(activity).inflate(R.layout.item_voice_list, null, false);
                voiceList.addView(childView);
                final ImageView voiceIcon = (ImageView) childView.findViewById(R.id.iv_record_voice);
                ImageView voiceBg = (ImageView) childView.findViewById(R.id.iv_record_voice_bg);
                VoicePlayUtils.setVoiceBubbleWidth(voiceBg, voice.time);
                TextView voiceTime = (TextView) childView.findViewById(R.id.tv_record_time);
                voiceTime.setText(TimeUtils.formatMinutesSeconds(voice.time));
                voiceBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes only this row's icon and URL; the other rows' views are not given
                        // to the player.
                        VoicePlayUtils.playVoiceByUrl(activity,voiceIcon,voice.url);
                    }
                });
            }
        }
    }
}
