/*
 * Lists a user's voice posts in a header/footer-aware RecyclerView, one row per entry with avatar,
 * nickname, publish time and a stack of playable voice clips. Each bind rebuilds the clip stack
 * from the entry's resource list, and tapping a clip's bubble hands its URL and icon to
 * VoicePlayUtils for playback. The list is held by reference, not copied, and can be replaced
 * through setVoiceList.
 */
package com.zaldeto.reader.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.widget.recyclerview.HeaderFooterAdapter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.adapter.holder.VoiceViewHolder;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.VoicePlayUtils;
import com.zaldeto.reader.me.mapping.social.VoiceListData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceListAdapter extends HeaderFooterAdapter {
    private Context context;
    private List<VoiceListData> voiceList;

    /**
     * The list stays null here until setVoiceList is called, and getRealItemCount reports zero
     * meanwhile.
     */
    public VoiceListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public VoiceListAdapter(Context context, List<VoiceListData> voiceList) {
        super(context);
        this.context = context;
        // A null list becomes an empty ArrayList, giving zero rows.
        this.voiceList = voiceList == null ? new ArrayList<VoiceListData>() : voiceList;
    }

    public void setVoiceList(List<VoiceListData> voiceList) {
        // Unlike the two-argument constructor, null is stored as is, which getRealItemCount treats
        // as no rows.
        this.voiceList = voiceList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public VoiceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_user_space_voice_list, null);
        return new VoiceViewHolder(view);
    }

    @Override
    public int getRealItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VoiceViewHolder) holder, position);
    }

    public void bindItem(VoiceViewHolder holder, int position) {
        VoiceListData data = voiceList.get(position);
        AvatarUtils.loadAvatar(context, holder.avatar, data.imageid);
        holder.nickname.setText(TextUtils.isEmpty(data.nickname) ? "" : data.nickname);
        // createTime is scaled by 1000L into milliseconds as a long, so a value such as
        // 1,700,000,000 does not overflow int arithmetic.
        holder.publishTime.setText(TimeUtils.formatMonthDayTime(context, data.createTime * 1000L));
        final List<VoiceListData.VoiceData> dataList = data.resourceList;
        // Bubbles from an earlier bind are removed, also for an entry without clips, before one
        // view per clip is inflated and added.
        holder.voiceLayout.removeAllViews();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                final VoiceListData.VoiceData voiceData = dataList.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.item_voice_list, null, false);
                holder.voiceLayout.addView(view);
                final ImageView voiceIcon = (ImageView) view.findViewById(R.id.iv_record_voice);
                ImageView voiceBg = (ImageView) view.findViewById(R.id.iv_record_voice_bg);
                // The bubble background's width is set by VoicePlayUtils from the clip's time.
                VoicePlayUtils.setVoiceBubbleWidth(voiceBg,voiceData.time);
                TextView voiceTime = (TextView) view.findViewById(R.id.tv_record_time);
                voiceTime.setText(TimeUtils.formatMinutesSeconds(voiceData.time));

                voiceBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // voiceData and voiceIcon are final captures from this iteration, so each
                        // bubble plays its own URL and passes its own icon.
                        VoicePlayUtils.playVoiceByUrl(context, voiceIcon, voiceData.url);
                    }
                });
            }
        }
    }

    private String formatDuration(int seconds) {
        int min = seconds % 3600 / 60;
        int second = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", min, second);
    }

    @Override
    public int getRealItemCount() {
        return voiceList == null ? 0 : voiceList.size();
    }
}
