// Stand-in for the Alipay SDK (com.alipay.sdk, not served by Maven Central). A billing service is not
// rebuilt: every payment answers unpaid (the app takes only resultStatus "9000" as paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "payment not made");
        return result;
    }
}
