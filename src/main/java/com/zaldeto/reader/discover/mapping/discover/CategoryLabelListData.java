/*
 * One category label with a numeric id and a name; toString prints both, so a list of labels logs
 * readably.
 */
package com.zaldeto.reader.discover.mapping.discover;

public class CategoryLabelListData {
    public int id;
    public String categoryName;

    @Override
    public String toString() {
        return "CategoryLabelListData{" +
                "id=" + id +
                ", categoryName='" + categoryName + '\'' +
                '}';
    }
}
