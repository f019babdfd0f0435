// Stand-in for the old WeChat SDK (com.tencent.mm.sdk; Maven Central serves only the later
// com.tencent.mm.opensdk AAR): the base of a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract boolean checkArgs();

    public abstract void toBundle(Bundle bundle);
}
