package com.zaldeto.reader.me.mapping.social;

/**
 * A photo of a user's album.
 */
public class PhotoListData {
    public int id;
    public String url;
}
