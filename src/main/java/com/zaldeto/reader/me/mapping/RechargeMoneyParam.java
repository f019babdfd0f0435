/*
 * Request parameters for a recharge: an amount, a payment way, a source, an activity and an
 * optional coupon offset.
 */
package com.zaldeto.reader.me.mapping;

import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;

public class RechargeMoneyParam extends HttpBaseParam {

    /**
     * Values for payWay, matching its inline note.
     */
    public static final int PAY_WAY_ALIPAY = 1;
    public static final int PAY_WAY_WEIXIN = 2;

    public float chargeValue;
    //  1-支付宝  2-微信
    public int payWay;
    public String src;
    public int  activityId;
    public  float couponValue;   //优惠券抵消的金额

}
