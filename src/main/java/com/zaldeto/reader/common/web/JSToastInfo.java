/*
 * Text of a toast the page asks the app to show.
 */
package com.zaldeto.reader.common.web;

public class JSToastInfo {
    public String msg;
}
