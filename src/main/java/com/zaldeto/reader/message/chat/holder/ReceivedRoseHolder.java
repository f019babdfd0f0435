/*
 * Holds a row's received-rose counter: the container ll_received_rose_count and the TextView
 * tv_rose_count for the number. Both are looked up once, after the shared chat-row views, and
 * returned as the same instances by their getters.
 */
package com.zaldeto.reader.message.chat.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.reader.R;

public class ReceivedRoseHolder extends MessageViewHolder {

    private LinearLayout receivedCountLayout = null;
    private TextView roseCount = null;

    public ReceivedRoseHolder(View itemView) {
        super(itemView);
        receivedCountLayout = itemView.findViewById(R.id.ll_received_rose_count);
        roseCount = itemView.findViewById(R.id.tv_rose_count);
    }

    public LinearLayout getReceivedCountLayout() {
        return receivedCountLayout;
    }

    public TextView getRoseCount() {
        return roseCount;
    }
}
