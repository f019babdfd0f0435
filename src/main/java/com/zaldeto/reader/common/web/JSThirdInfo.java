/*
 * Type code selecting which ThirdAppLauncher method opens data; other codes are ignored.
 */
package com.zaldeto.reader.common.web;

public class JSThirdInfo {
    public static final int TYPE_QQ = 1;
    public static final int TYPE_QQ_GROUP = 2;
    public static final int TYPE_EMAIL = 3;

    public int type;
    public String data;
}
