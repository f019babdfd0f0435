/*
 * Reports an outcome: the result on success, or an error type and message.
 */
package com.zaldeto.reader.common.callback;

public interface ResultCallback<T> {
    void onSuccess(T object);
    void onFailed(int errorType,String msg);
}
