// Stand-in for the Huawei HMS 2.x push SDK (com.huawei.hms, served only from Huawei's own repository). Asks HMS for
// this device's push token.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPushApi {
    public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
        return new PendingResult<>();
    }
}
