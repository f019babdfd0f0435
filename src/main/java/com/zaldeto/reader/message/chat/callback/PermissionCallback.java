/*
 * Reports a session's send permission with a reload flag or a tip.
 */
package com.zaldeto.reader.message.chat.callback;

public interface PermissionCallback {
    void onChecked(String sessionId, boolean enabled, boolean shouldReloadHistory);

    void onCheckedWithMessage(String sessionId, boolean enabled, String tip);
}
