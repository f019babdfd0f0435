/*
 * Like ResultCallback, but both outcomes also carry an extra value of type K.
 */
package com.zaldeto.reader.common.callback;

public interface ResultCallbackWithExtra<T, K> {
    void onSuccess(T object, K extra);

    void onFailed(int errorType, String msg, K extra);
}
