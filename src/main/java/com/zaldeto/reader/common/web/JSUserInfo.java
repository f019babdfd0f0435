/*
 * Fields u and s copied from UserInfor and sent to the page.
 */
package com.zaldeto.reader.common.web;

public class JSUserInfo {
    public String u;
    public String s;
}
