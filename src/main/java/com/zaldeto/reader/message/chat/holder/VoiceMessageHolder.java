/*
 * Exposes a voice row's bubble container and duration label as public fields. Both voice items
 * resize the container, so its layout params must be LinearLayout.LayoutParams, and both write the
 * length into the label.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class VoiceMessageHolder extends MessageViewHolder {

    public FrameLayout contentLayout = null;
    public TextView timeLengthText;

    public VoiceMessageHolder(View itemView) {
        super(itemView);
        contentLayout = itemView.findViewById(R.id.fl_content);
        timeLengthText = itemView.findViewById(R.id.tv_time_length);
    }
}
