/*
 * Reports unreceived-rose session info for a sender id, or a failure message for that id.
 */
package com.zaldeto.reader.message.chat.callback;

import com.talsanor.im.model.SessionInfo;

import java.util.List;

public interface MembersCallback {
    void onLoaded(String fromId, List<SessionInfo> unreceivedRoses);

    void onFailed(String fromId, String message);
}
