/*
 * Holds the state of one chat session for a session list (last-message summary, unread counts,
 * times and the peer's avatar, nick and sex) through plain getters and setters. Two static helpers
 * work on single-chat session IDs. makeSessionId joins two accounts with "-" in a fixed order, so
 * both sides derive the same ID. getOtherId splits such an ID to recover the peer. Because
 * getOtherId splits on every "-", the pair only round-trips when neither account contains "-".
 */
package com.talsanor.im.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatSession {

    /**
     * 会话ID
     * 单人聊天由双方账号以“-”拼接(账号长度短的在前)
     */
    private String sessionId;
    /**
     * 最后一条消息的发送方
     */
    private String lastSender;
    /**
     * 最后一条消息的摘要
     */
    private String brief;
    /**
     * 未读消息数
     */
    private int unreadCount;
    /**
     * 会话状态
     */
    private int status;
    /**
     * 最后一条消息的时间
     */
    private long time;
    /**
     * 接收方类型
     */
    private int receiverType;
    /**
     * 是否临时删除
     */
    private boolean tempDeleted;
    /**
     * 未拉取的历史消息区间
     */
    private ArrayList<HistoryCursor> unreadHistoryList;
    /**
     * 最后一条消息的类型
     */
    private int msgType;
    /**
     * 最新消息ID
     */
    private long latestMsgId;
    /**
     * 最近聊天时间
     */
    private long latestChatTime;
    /**
     * 是否已解锁
     */
    private boolean unlocked;
    /**
     * 不可见的未读消息数
     */
    private int invisibleCount;

    private int dynamicAtUnreadCount;
    /**
     * 对方头像
     */
    private String avatar;

    private int sex;

    private String nick;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLastSender() {
        return lastSender;
    }

    public void setLastSender(String lastSender) {
        this.lastSender = lastSender;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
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

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    public boolean isTempDeleted() {
        return tempDeleted;
    }

    public void setTempDeleted(boolean tempDeleted) {
        this.tempDeleted = tempDeleted;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this
     * session; it is null until the setter is called.
     */
    public List<HistoryCursor> getUnreadHistoryList() {
        return unreadHistoryList;
    }

    public void setUnreadHistoryList(ArrayList<HistoryCursor> unreadHistoryList) {
        this.unreadHistoryList = unreadHistoryList;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getLatestMsgId() {
        return latestMsgId;
    }

    public void setLatestMsgId(long latestMsgId) {
        this.latestMsgId = latestMsgId;
    }

    public long getLatestChatTime() {
        return latestChatTime;
    }

    public void setLatestChatTime(long latestChatTime) {
        this.latestChatTime = latestChatTime;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getInvisibleCount() {
        return invisibleCount;
    }

    public void setInvisibleCount(int invisibleCount) {
        this.invisibleCount = invisibleCount;
    }

    public int getDynamicAtUnreadCount() {
        return dynamicAtUnreadCount;
    }

    public void setDynamicAtUnreadCount(int dynamicAtUnreadCount) {
        this.dynamicAtUnreadCount = dynamicAtUnreadCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * 生成单人聊天的会话ID，账号长度短的在前，长度相同时按字典序
     *
     * @param sender         发送方
     * @param receiver       接收方
     * @return Session ID
     */
    public static String makeSessionId(String sender, String receiver) {
        // Stays null, and so the result is null, when either account is null or empty.
        String sessionId = null;
        if (!TextUtils.isEmpty(sender) && !TextUtils.isEmpty(receiver)) {
            // The shorter account goes first. For example, sender "12345" and receiver "99" give
            // "99-12345", and swapping the two gives the same string.
            if (sender.length() > receiver.length()) {
                sessionId = receiver + "-" + sender;
            } else if (sender.length() == receiver.length()) {
                // For equal lengths the lexicographically smaller account goes first. For example,
                // sender "bob" and receiver "amy" compare above zero, giving "amy-bob" for either
                // order.
                if (sender.compareTo(receiver) > 0) {
                    sessionId = receiver + "-" + sender;
                } else {
                    // Also reached when both accounts are equal, giving an ID like "a-a".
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
        // Returns null when either argument is null or empty.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(selfId)) {
            return null;
        }
        String otherId = null;
        // For example, "99-12345" splits into ["99", "12345"].
        String[] ids = sessionId.split("-");
        // Handles a self-chat ID such as "a-a": the loop below would skip both parts when selfId
        // is "a" and return null, so the repeated account is returned instead.
        if (ids.length > 1 && !TextUtils.isEmpty(ids[0]) && ids[0].equals(ids[1])) {
            otherId = ids[0];
        } else {
            // Returns the first part that differs from selfId. "99-12345" with selfId "12345"
            // gives "99". If selfId is neither part, the first part is returned, and if there is
            // no "-" and the ID equals selfId, null is returned.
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
