/*
 * Lists the user's chat sessions from the local IM database. Each load runs
 * SessionDao.getVisibleSessions on the thread pool and posts the result to the main thread, where
 * it replaces both the list that clicks index into and the adapter's data. Loads start in onResume
 * and, while resumed, on every DAO change callback and every session-saved broadcast; both sources
 * are registered in onResume and removed in onPause, so nothing reloads while paused.
 */
package com.zaldeto.reader.message.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsanor.im.dao.IMMessageDao;
import com.talsanor.im.dao.SessionDao;
import com.talsanor.im.db.callback.StringCallback;
import com.talsanor.im.manager.MessageManager;
import com.talsanor.im.model.ChatSession;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.listener.ItemClickListener;
import com.zaldeto.reader.message.adapter.SessionListAdapter;
import com.zaldeto.reader.message.ui.activity.ChatActivity;

import java.util.List;

/**
 * The user's chats, newest first (the messages tab of NewChatActivity). Reloaded from the local
 * IM database whenever the screen shows, whenever a stored message changes and whenever the
 * session list fetched from the IM server has been saved (as ChatActivity listens for it); a tap
 * opens the chat.
 */
public class MessageFragment extends Fragment implements StringCallback {

    /**
     * Carries database results back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListAdapter adapter;
    /**
     * Kept in step with the adapter's data so a click position picks the row the user sees.
     */
    private List<ChatSession> sessions;
    /**
     * Registered only between onResume and onPause.
     */
    private final BroadcastReceiver sessionSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSessions();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_session_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SessionListAdapter(getContext());
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Guards clicks that arrive before the first load or after the list has shrunk.
                if (sessions != null && pos >= 0 && pos < sessions.size()) {
                    ChatSession session = sessions.get(pos);
                    ChatActivity.startChat(getActivity(), session.getSessionId(), null,
                            session.getAvatar(), session.getNick());
                }
            }
        });
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners go in before the load, so a change made during the load triggers another load
        // instead of being missed.
        IMMessageDao.addListener(this);
        getActivity().registerReceiver(sessionSavedReceiver, new IntentFilter(MessageManager.SAVE_SESSION_LIST_SUCCESS_ACTION));
        loadSessions();
    }

    @Override
    public void onPause() {
        super.onPause();
        IMMessageDao.removeListener(this);
        // Must stay balanced with onResume: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getActivity().unregisterReceiver(sessionSavedReceiver);
    }

    @Override
    public void onMessageChanged(String sessionId) {
        loadSessions();
    }

    private void loadSessions() {
        // The database query runs off the main thread.
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List<ChatSession> loaded = SessionDao.getVisibleSessions();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each load applies its full result, so the result posted last is what
                        // stays shown.
                        if (adapter != null) {
                            sessions = loaded;
                            adapter.setData(loaded);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
