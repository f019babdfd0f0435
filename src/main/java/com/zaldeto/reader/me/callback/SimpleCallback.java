/*
 * Reports success or failure of an operation, carrying no data.
 */
package com.zaldeto.reader.me.callback;

public interface SimpleCallback {
    public void onSuccess();
    public void onFailed();
}
