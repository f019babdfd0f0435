package com.zaldeto.reader.bookshelf.mapping;

/**
 * A chapter a purchase covered, with the key its content is stored under.
 */
public class ChapterBuyInfoV102 {
    public String id;
    public String key;
}
