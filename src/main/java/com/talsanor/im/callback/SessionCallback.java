package com.talsanor.im.callback;

/**
 * Called so the UI can show a session's latest summary text.
 */
public interface SessionCallback {
    /**
     * 插入会话更新UI
     *
     * @param sessionId 会话id
     * @param brief     摘要
     */
    void onSessionUpdate(String sessionId, String brief);
}
