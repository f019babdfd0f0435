/*
 * Parsed chargeH5 payload, handed unchanged to the host's Callback.onCharge.
 */
package com.zaldeto.reader.common.web;

public class JSChargeInfo {
    public int activityId;
    public float chargeValue;
    public float couponValue;
    public int payWay;
}
