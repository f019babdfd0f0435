package com.talsanor.im.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation entry. For single chats, sessionId must be built with makeSessionId so both
 * sides get the same key.
 */
public class ChatSession {

    /**
     * 会话ID
     * 单人聊天由双方账号以“-”拼接(账号长度短的在前)
     */
    private String sessionId;
    /**
     * 会话名称
     */
    private String name;
    /**
     * 会话头像
     */
    private String avatar;
    /**
     * 会话类型
     */
    private int type;
    /**
     * 会话状态
     */
    private int status;
    /**
     * 最后一条消息的时间
     */
    private long time;
    /**
     * 未读消息数
     */
    private int unreadCount;
    /**
     * 是否置顶
     */
    private boolean top;
    /**
     * 会话成员
     */
    private ArrayList<HistoryCursor> members;
    /**
     * 成员数量
     */
    private int memberCount;
    /**
     * 最后一次刷新的时间
     */
    private long lastTime;
    /**
     * 本地更新时间
     */
    private long updateTime;
    /**
     * 是否静音
     */
    private boolean muted;
    /**
     * 排序
     */
    private int sort;

    private int flag;
    /**
     * 最后一条消息
     */
    private String lastMessage;

    private int state;

    private String draft;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * Returns the stored list itself, so changes made by callers change this session.
     */
    public List<HistoryCursor> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<HistoryCursor> members) {
        this.members = members;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /**
     * 生成单人聊天的会话ID，账号长度短的在前，长度相同时按字典序
     *
     * @param sender         发送方
     * @param receiver       接收方
     * @return Session ID
     */
    public static String makeSessionId(String sender, String receiver) {
        // The result does not depend on argument order: ("bob","al") and ("al","bob") both give
        // "al-bob". Returns null if either account is empty. getOtherId splits on "-", so accounts
        // containing "-" cannot be recovered from the ID.
        String sessionId = null;
        if (!TextUtils.isEmpty(sender) && !TextUtils.isEmpty(receiver)) {
            if (sender.length() > receiver.length()) {
                sessionId = receiver + "-" + sender;
            } else if (sender.length() == receiver.length()) {
                // Equal lengths fall back to string order, e.g. ("b","a") gives "a-b". Identical
                // accounts give "x-x".
                if (sender.compareTo(receiver) > 0) {
                    sessionId = receiver + "-" + sender;
                } else {
                    sessionId = sender + "-" + receiver;
                }
            } else {
                sessionId = sender + "-" + receiver;
            }
        }
        return sessionId;
    }

    /**
     * 通过sessionId获取另一个ID
     * @param sessionId 会话ID
     * @param selfId    自己的ID
     * @return  对方的ID
     */
    public static String getOtherId(String sessionId, String selfId) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(selfId)) {
            return null;
        }
        String otherId = null;
        String[] ids = sessionId.split("-");
        // A chat with oneself ("x-x") has no part that differs from selfId, so the shared part is
        // returned directly.
        if (ids.length > 1 && !TextUtils.isEmpty(ids[0]) && ids[0].equals(ids[1])) {
            otherId = ids[0];
        } else {
            // Returns the first part that is not selfId. If selfId is not in the ID, that is the
            // first part. If every part equals selfId, the result is null.
            for(String id : ids) {
                if(!selfId.equals(id)) {
                    otherId = id;
                    break;
                }
            }
        }
        return otherId;
    }
}
