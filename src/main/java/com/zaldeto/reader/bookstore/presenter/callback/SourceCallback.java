/*
 * Reports a loaded TimeLimitedRecord, or a failure message, to the caller.
 */
package com.zaldeto.reader.bookstore.presenter.callback;

import com.zaldeto.reader.common.callback.TimeLimitedRecord;

public interface SourceCallback {

    void onFailed(String msg);

    void onSourceLoaded(TimeLimitedRecord record);
}
