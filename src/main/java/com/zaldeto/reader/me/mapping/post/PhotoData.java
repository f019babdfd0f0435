package com.zaldeto.reader.me.mapping.post;

/**
 * A photo of a post.
 */
public class PhotoData {
    public String url;
    public String thumbUrl;
    public int width;
    public int height;
}
