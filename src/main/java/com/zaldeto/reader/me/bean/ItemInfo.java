/*
 * Public-field holder of a name, level, count and description; name starts empty.
 */
package com.zaldeto.reader.me.bean;

public class ItemInfo {
    public String name="";

    public int level;

    public int count;

    public String desc;

}
