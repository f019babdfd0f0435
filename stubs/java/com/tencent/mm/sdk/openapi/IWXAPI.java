// Stand-in for the old WeChat SDK (com.tencent.mm.sdk; Maven Central serves only the later
// com.tencent.mm.opensdk AAR): the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
