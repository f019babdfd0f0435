/*
 * Page reply: status 0 on pay success, -1 on failure.
 */
package com.zaldeto.reader.common.web;

public class JSCallbackMsg {
    public int status;
    public String msg;
}
