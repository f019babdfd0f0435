/*
 * Reports an operation's outcome: the response body on success, or an error message.
 */
package com.zaldeto.reader.message.chat.callback;

public interface ResultCallback {
    void onSuccess(String resultBody);

    void onError(String message);
}
