/*
 * Response wrapping one GetAdviceFeedbackList page in dataJson; toString prints it for logging.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;

public class GetAdviceFeedbackListResult extends HttpBaseResult {
    public GetAdviceFeedbackList dataJson;

    @Override
    public String toString() {
        return "GetAdviceFeedbackListResult{" +
                "dataJson=" + dataJson +
                '}';
    }
}
