/*
 * View side for local bookmarks and notes: showNote receives the bookmark or note a presenter
 * wants displayed.
 */
package com.zaldeto.reader.bookshelf.presenter;

import com.zaldeto.reader.bookshelf.chapter.item.LocalBookmark;
import com.zaldeto.reader.common.base.BaseMarker;

public interface BookmarkDetailView extends BaseMarker{

    void showNote(final LocalBookmark bookmark);
}
