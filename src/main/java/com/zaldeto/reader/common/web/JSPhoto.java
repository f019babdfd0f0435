/*
 * One photo entry in the list sent to the page.
 */
package com.zaldeto.reader.common.web;

public class JSPhoto {
    public String photo;
}
