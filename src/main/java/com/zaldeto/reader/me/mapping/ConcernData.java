/*
 * Plain data holder for one entry with an avatar URL, a name and the isConcern flag; toString
 * prints each field.
 */
package com.zaldeto.reader.me.mapping;

public class ConcernData {
    public String avatarUrl;
    public String name;
    public boolean isConcern;

    @Override
    public String toString() {
        return "ConcernData{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", name='" + name + '\'' +
                ", isConcern=" + isConcern +
                '}';
    }
}
