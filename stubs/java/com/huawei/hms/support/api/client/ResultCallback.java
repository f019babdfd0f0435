// Stand-in for the Huawei HMS 2.x push SDK (com.huawei.hms, served only from Huawei's own repository). Told the result
// of a pending call.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
