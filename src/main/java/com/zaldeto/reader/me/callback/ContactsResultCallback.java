/*
 * Delivers either a list of chat sessions or an error message.
 */
package com.zaldeto.reader.me.callback;

import com.talsanor.im.model.ChatSession;

import java.util.List;

public interface ContactsResultCallback {

    void onContactsReceived(List<ChatSession> contacts);

    void onError(String message);
}
