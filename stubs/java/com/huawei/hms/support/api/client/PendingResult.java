// Stand-in for the Huawei HMS 2.x push SDK (com.huawei.hms, served only from Huawei's own repository). A call whose
// result comes later; with no HMS core here, none ever comes.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    public void setResultCallback(ResultCallback<R> callback) {
    }
}
