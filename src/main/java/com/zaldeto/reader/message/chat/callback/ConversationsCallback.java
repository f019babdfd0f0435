/*
 * Receives the loaded list of chat sessions in one call.
 */
package com.zaldeto.reader.message.chat.callback;

import com.talsanor.im.model.ChatSession;

import java.util.List;

public interface ConversationsCallback {
    void onLoaded(List<ChatSession> sessions);
}
