// Stand-in for the iapppay payment SDK (com.iapppay, no public coordinates). A billing service is not
// rebuilt: every payment answers unpaid, so no purchase ever goes through the client.
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    /** Any code but 0 tells the app the order was not paid. */
    public static final int PAY_NOT_PAID = 1;

    public static void init(Activity activity, int screenOrientation, String appId) {
    }

    public static void startPay(Activity activity, String payInfo, IPayResultCallback callback, int payType) {
        if (callback != null) {
            callback.onPayResult(PAY_NOT_PAID, null, "payment not made");
        }
    }
}
