/*
 * Bookmark contract for local books, fixed to LocalBookmark and CatalogItem, plus a getCatalogs
 * query for the catalog list.
 */
package com.zaldeto.reader.bookshelf.presenter;

import com.zaldeto.reader.bookshelf.chapter.item.CatalogItem;
import com.zaldeto.reader.bookshelf.chapter.item.LocalBookmark;

import java.util.List;

public interface NoteListView extends BookmarkContract<LocalBookmark, CatalogItem> {

    List<CatalogItem> getCatalogs();
}
