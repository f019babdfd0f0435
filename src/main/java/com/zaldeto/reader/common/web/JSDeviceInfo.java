/*
 * Device details sent as JSON; versionCode is carried as text.
 */
package com.zaldeto.reader.common.web;

public class JSDeviceInfo {
    public String netType;
    public String model;
    public String osVersion;
    public String versionCode;
}
