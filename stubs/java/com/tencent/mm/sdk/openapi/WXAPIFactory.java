// Stand-in for the old WeChat SDK (com.tencent.mm.sdk; Maven Central serves only the later
// com.tencent.mm.opensdk AAR). A payment service is not rebuilt: there is no WeChat app here, so
// registering and sending fail and nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
