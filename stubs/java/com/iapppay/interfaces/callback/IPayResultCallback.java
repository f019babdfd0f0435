// Stand-in for the iapppay payment SDK (com.iapppay, no public coordinates): told how a payment ended;
// resultCode 0 means paid.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
