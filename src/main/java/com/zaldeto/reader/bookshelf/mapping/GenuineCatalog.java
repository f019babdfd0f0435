package com.zaldeto.reader.bookshelf.mapping;

import com.zaldeto.baselib.widget.readview.model.ChapterInfo;

import java.io.Serializable;

/**
 * A chapter of an online book's catalogue as the server lists it. Two entries are the same
 * chapter when their ids match, so a catalogue is searched with an entry built from an id.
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GenuineCatalog)) return false;
        GenuineCatalog other = (GenuineCatalog) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "GenuineCatalog{id=" + id + ", name=" + name + ", isFree=" + isFree + ", price=" + price
                + ", isbuyed=" + isbuyed + '}';
    }
}
