package com.zaldeto.reader.message.ui.childview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talsanor.im.mapping.respond.ContactInfo;
import com.talsanor.im.model.ChatSession;
import com.zaldeto.reader.message.adapter.TopSessionAdapter;

import java.util.ArrayList;

/**
 * Row of the user's open chats above the chat screen (TopSessionAdapter). Tapping a chat switches
 * to it, tapping the selected one again or the empty part of the panel acts through the listener.
 */
public class ChatTopPanel extends LinearLayout {

    public interface OnTopPanelEventListener {
        void onSessionClick(String otherId);

        void onSessionSelected(String sessionId, String receiverNick, String receiverAvatar);

        void onPanelClick();
    }

    private final TopSessionAdapter adapter;
    private OnTopPanelEventListener listener;

    public ChatTopPanel(Context context) {
        this(context, null);
    }

    public ChatTopPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new TopSessionAdapter(context);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPanelClick();
                }
            }
        });
    }

    public void setOnTopPanelEventListener(OnTopPanelEventListener listener) {
        this.listener = listener;
        adapter.setListener(listener);
    }

    public void setUserId(String userId) {
        adapter.setCurrentUserId(userId);
    }

    /** A socially male user sees locked chats with the rose prompt, not the rose badge. */
    public void setIsSocialMale(boolean isSocialMale) {
        adapter.setShowHint(isSocialMale);
    }

    public void setSessionList(ArrayList<ChatSession> sessions) {
        adapter.setData(sessions);
        adapter.notifyDataSetChanged();
    }

    public void addSession(ChatSession session) {
        adapter.addSession(session);
        adapter.notifyDataSetChanged();
    }

    public void updateContact(ContactInfo info) {
        adapter.updateContact(info);
        adapter.notifyDataSetChanged();
    }

    public void moveSessionToTop(String sessionId) {
        adapter.moveToTop(sessionId);
        adapter.notifyDataSetChanged();
    }

    public void removeSession(String sessionId) {
        adapter.removeSession(sessionId);
        adapter.notifyDataSetChanged();
    }

    /** Redraws the row after the chat's messages changed. */
    public void refreshSession(String sessionId) {
        adapter.notifyDataSetChanged();
    }
}
