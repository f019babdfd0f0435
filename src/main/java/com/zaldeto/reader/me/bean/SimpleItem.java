/*
 * Public-field holder of a name, value and sort order; name starts empty.
 */
package com.zaldeto.reader.me.bean;

public class SimpleItem {
    public String name="";

    public String value;

    public int order;

}
