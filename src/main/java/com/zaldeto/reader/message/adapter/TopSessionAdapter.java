package com.zaldeto.reader.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.message.adapter.holder.SystemMessageViewHolder;
import com.zaldeto.reader.message.chat.ChatHelper;
import com.zaldeto.reader.message.ui.childview.ChatTopPanel;
import com.talsanor.im.mapping.IMMessage;
import com.talsanor.im.mapping.respond.ContactInfo;
import com.talsanor.im.model.ChatSession;

import java.util.ArrayList;
import java.util.List;

public class TopSessionAdapter extends RecyclerView.Adapter<SystemMessageViewHolder> {
    private Context context = null;
    private ArrayList<TopSessionItem> sessions = null;
    private ChatTopPanel.OnTopPanelEventListener clickListener = null;
    private String currentUserId = null;
    private int defaultAvatar = 0;
    private boolean showHint = false;

    public TopSessionAdapter(Context context) {
        this.context =  context;
        sessions = new ArrayList<>();
        defaultAvatar = AvatarUtils.getOppositeDefaultAvatar();
    }

    @Override
    public SystemMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SystemMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_top_session_list, null));
    }

    @Override
    public void onBindViewHolder(SystemMessageViewHolder holder, int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DeviceUtils4.dipToPx(context, 32),
                DeviceUtils4.dipToPx(context, 32));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        final TopSessionItem item = getSession(position);
        if (item != null) {
            int color = ContextCompat.getColor(context, R.color.black_1A000000);
            int border = DeviceUtils4.dipToPx(context, 1);

            CircleImageView avatar = holder.getAvatar();

            if (item.selected) {
                params.width = DeviceUtils4.dipToPx(context, 38);
                params.height = DeviceUtils4.dipToPx(context, 38);

                color = ContextCompat.getColor(context, R.color.black_1A000000);
                border = DeviceUtils4.dipToPx(context, 2);
            }

            avatar.setLayoutParams(params);
            avatar.setBorderColor(color);
            avatar.setBorderWidth(border);

            ImageRequest request = new ImageRequest.Builder()
                    .setSource(item.session.getAvatar())
                    .setPlaceholder(defaultAvatar)
                    .setErrorResId(defaultAvatar)
                    .setTarget(avatar)
                    .build();
            ImageLoader.getInstance().loadImage(context, request);

            TextView unreadCount = holder.getUnreadCount();
            ImageView rose = holder.getRose();
            TextView dynamicAt = holder.getDynamicAt();

            unreadCount.setVisibility(View.GONE);
            rose.setVisibility(View.GONE);
            dynamicAt.setVisibility(View.GONE);

            if (!item.selected && item.session.getUnreadCount() > 0) {
                if (item.session.getMsgType() == IMMessage.MSG_TYPE_ROSE && !showHint) {
                    rose.setVisibility(View.VISIBLE);
                } else if (item.session.getMsgType() == IMMessage.MSG_TYPE_DYNAMIC_AT) {
                    dynamicAt.setVisibility(View.VISIBLE);
                } else {
                    unreadCount.setVisibility(View.VISIBLE);
                    unreadCount.setText(ChatHelper.formatUnreadCount(item.session.getUnreadCount()));
                }
            }

            ImageView indicator = holder.getIndicator();
            indicator.setVisibility(View.INVISIBLE);
            if (item.selected) {
                indicator.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.selected) {
                        if (clickListener != null) {
                            String otherId = ChatSession.getOtherId(item.session.getSessionId(), currentUserId);
                            clickListener.onSessionClick(otherId);
                        }
                    } else {
                        clearSelection();
                        item.selected = true;

                        item.session.setUnreadCount(0);

                        notifyDataSetChanged();
                        
                        Message msg = handler.obtainMessage();
                        msg.obj = item;
                        msg.what = 0;
                        handler.removeMessages(0);
                        handler.sendMessageDelayed(msg, 500);
                    }
                }
            });
        }
    }

    private Handler handler = new Handler() {
        private String lastSessionId = null;

        @Override
        public void handleMessage(Message msg) {
            TopSessionItem item = (TopSessionItem) msg.obj;

            if (clickListener == null || item == null) {
                return;
            }

            String sessionId = item.session.getSessionId();

            if (TextUtils.isEmpty(sessionId) || sessionId.equals(lastSessionId)) {
                return;
            }

            lastSessionId = sessionId;

            clickListener.onSessionSelected(sessionId,
                    item.session.getNick(),
                    item.session.getAvatar());
        }
    };


    @Override
    public int getItemCount() {
        return sessions == null ? 0 : sessions.size();
    }

    public void setData(List<ChatSession> sessions) {

        if (sessions == null || sessions.size() == 0) {
            return;
        }

        if (this.sessions == null) {
            this.sessions = new ArrayList<>();
        }
        this.sessions.clear();
        for (ChatSession session : sessions) {
            TopSessionItem item = new TopSessionItem();
            item.session = session;

            this.sessions.add(item);
        }

        // 设置第一个item为选中状态
        this.sessions.get(0).selected = true;
        this.sessions.get(0).session.setUnreadCount(0);
    }

    public void addSession(ChatSession session) {

        if (session == null) {
            return;
        }

        if (sessions == null ) {
            return;
        }

        boolean isInList = false;

        for (int pos = 0; pos < sessions.size(); pos ++) {
            TopSessionItem item = sessions.get(pos);
            if (item.session.getSessionId().equals(session.getSessionId())) {
                item.session = session;
                if (pos > 1) {
                    sessions.remove(pos);
                    sessions.add(1, item);
                }

                isInList = true;
                break;
            }
        }

        if (!isInList) {
            TopSessionItem item = new TopSessionItem();
            item.session = session;

            sessions.add(1, item);
        }
    }

    public void updateContact(ContactInfo info) {
        if (info == null) {
            return;
        }

        if (sessions == null || sessions.size() == 0) {
            return;
        }

        // 修改好友信息
        for (int pos = 0; pos < sessions.size(); pos ++) {
            TopSessionItem item = sessions.get(pos);
            if (item.session.getSessionId().equals(info.sessionId)) {
                item.session.setAvatar(info.avatar);
                item.session.setNick(info.nickName);
                break;
            }
        }
    }

    // 移除会话
    public void removeSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (int i = 0 ; i < sessions.size(); i ++) {
            TopSessionItem item = sessions.get(i);
            if (item.session == null) {
                continue;
            }

            if (sessionId.equals(item.session.getSessionId())) {

                TopSessionItem selectedItem = null;

                if (i == sessions.size() - 1) {
                    selectedItem = getSession(i - 1);
                } else {
                    selectedItem = getSession(i + 1);
                }

                sessions.remove(i);

                if (selectedItem == null) {
                    if (clickListener != null) {
                        clickListener.onPanelClick();
                    }
                    return;
                }

                clearSelection();
                selectedItem.selected = true;
                selectedItem.session.setUnreadCount(0);

                if (clickListener != null) {
                    clickListener.onSessionSelected(selectedItem.session.getSessionId(),
                            selectedItem.session.getNick(),
                            selectedItem.session.getAvatar());
                }
                return;
            }
        }
    }

    public void moveToTop(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        if (sessions == null || sessions.size() == 0) {
            return;
        }

        if (sessionId.equals(sessions.get(0).session.getSessionId())) {
            return;
        }

        for (int i = 1; i < sessions.size(); i ++) {
            TopSessionItem item = sessions.get(i);
            if (sessionId.equals(item.session.getSessionId())) {
                sessions.remove(i);
                sessions.add(0, item);
                clearSelection();
                item.selected = true;
                break;
            }
        }
    }

    public void setListener(ChatTopPanel.OnTopPanelEventListener listener) {
        this.clickListener = listener;
    }

    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    public void selectSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        if (sessions == null || sessions.size() == 0) {
            return;
        }

        for (TopSessionItem item : sessions) {
            if (sessionId.equals(item.session.getSessionId())) {
                clearSelection();
                item.selected = true;

                item.session.setUnreadCount(0);

                if (clickListener != null) {
                    clickListener.onSessionSelected(item.session.getSessionId(),
                            item.session.getNick(),
                            item.session.getAvatar());
                }
                break;
            }
        }
    }

    private void clearSelection() {
        if (sessions == null) {
            return;
        }

        for (TopSessionItem item : sessions) {
            if (item.selected) {
                item.selected = false;
                break;
            }
        }
    }

    private TopSessionItem getSession(int position) {
        return sessions != null && getItemCount() > position && position >= 0 ? sessions.get(position) : null;
    }

    private class TopSessionItem {
        private boolean selected = false;
        private ChatSession session;
    }
}
