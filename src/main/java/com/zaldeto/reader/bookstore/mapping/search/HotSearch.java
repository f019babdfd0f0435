package com.zaldeto.reader.bookstore.mapping.search;

public class HotSearch {

    /**
     * id : 0fbb2aadc8c8dc5fe46cb5878e9fb2f6
     * name : 我是大神
     * type : 0
     */

    public String id;
    public String name;
    /**
     * type is a plain int, and its values are not defined as constants here.
     */
    public int type;
}
