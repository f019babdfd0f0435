/*
 * Reports the success or failure of an operation, each with a message.
 */
package com.zaldeto.reader.bookstore.presenter.callback;

public interface SimpleCallback {

    void onFailure(String msg);

    void onSuccess(String msg);
}
