// Stand-in for the Huawei HMS 2.x push SDK (com.huawei.hms, served only from Huawei's own repository). The push API and
// its entry point.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;

public class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();
}
