package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.widget.readview.model.ChapterInfo;

import java.io.Serializable;

/**
 * A chapter of an online book's catalogue as the server lists it.
 */
public class GenuineCatalog implements ChapterInfo, Serializable {
    public String id;
    public String name;
    public boolean isFree;
    public int price;
    public int size;
    public boolean isbuyed;

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "GenuineCatalog{id=" + id + ", name=" + name + ", isFree=" + isFree + ", price=" + price
                + ", isbuyed=" + isbuyed + '}';
    }
}
