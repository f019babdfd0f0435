/*
 * One name/value pair put into the launch Intent as a String extra.
 */
package com.zaldeto.reader.common.web;

public class JSOpenPageParamInfo {
    public String name;
    public String value;
}
