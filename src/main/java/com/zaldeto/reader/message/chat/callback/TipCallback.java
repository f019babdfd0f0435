/*
 * Receives either a hint text or an error text to show.
 */
package com.zaldeto.reader.message.chat.callback;

public interface TipCallback {
    void onHint(String message);

    void onError(String message);
}
