package com.zaldeto.reader.bookshelf.mapping;

/**
 * A reader font the server offers: its file url, size, md5 and preview image.
 */
public class Font {
    public String id;
    public String font;
    public String img;
    public String url;
    public String md5;
    public long length;

    @Override
    public String toString() {
        return "Font{id=" + id + ", font=" + font + ", url=" + url + ", length=" + length + '}';
    }
}
