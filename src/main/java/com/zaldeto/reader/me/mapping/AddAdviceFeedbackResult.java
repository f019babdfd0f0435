/*
 * Response to submitting feedback; dataJson holds the returned AddAdviceFeedback, and toString
 * prints it.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class AddAdviceFeedbackResult extends HttpBaseResult {
    public AddAdviceFeedback dataJson;

    @Override
    public String toString() {
        return "AddAdviceFeedbackResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
