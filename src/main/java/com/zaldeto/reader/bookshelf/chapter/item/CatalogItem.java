/*
 * Holds a catalog entry's id, name, group and price, and exposes the id and name through the
 * ChapterInfo interface.
 */
package com.zaldeto.reader.bookshelf.chapter.item;

import com.zaldeto.baselib.widget.readview.model.ChapterInfo;

public class CatalogItem  implements ChapterInfo {

    public String itemId;
    public String itemName;
    public String groupId;
    public int price;


    /**
     * Identity is the pair of item id and group id; name and price do not affect equality, so the
     * same id in two groups counts as two items.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CatalogItem that = (CatalogItem) o;

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        return groupId != null ? groupId.equals(that.groupId) : that.groupId == null;
    }

    /**
     * Uses the same two fields as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        int result = itemId != null ? itemId.hashCode() : 0;
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        return result;
    }

    @Override
    public String getID() {
        return itemId;
    }

    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public int getPrice() {
        return 0;
    }
}
