/*
 * Delivers a session's loaded messages with a has-more flag, or messages plus an error text.
 */
package com.zaldeto.reader.message.chat.callback;

import com.talsanor.im.mapping.IMMessage;

import java.util.List;

public interface MessagesCallback {
    void onLoaded(String sessionId, List<IMMessage> messages, boolean hasMore);

    void onLoadedWithError(String sessionId, List<IMMessage> messages, String errorMessage);
}
