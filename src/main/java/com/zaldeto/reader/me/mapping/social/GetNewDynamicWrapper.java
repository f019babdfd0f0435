package com.zaldeto.reader.me.mapping.social;

/**
 * The avatar of the followed user who posted last, empty when none posted.
 */
public class GetNewDynamicWrapper {
    public String imageid;
}
