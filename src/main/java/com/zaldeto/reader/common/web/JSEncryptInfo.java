/*
 * String the page asks to have hashed with the secret key.
 */
package com.zaldeto.reader.common.web;

public class JSEncryptInfo {
    public String data;
}
