/*
 * Holds the paydata string returned for a recharge.
 */
package com.zaldeto.reader.me.mapping;

public class RechargeMoney {

    public String paydata;
}
