/*
 * Fixes PageBuilder to FilePageSource, Book and BookSettings, and adds a count of lines for a page
 * that starts at a given content offset.
 */
package com.zaldeto.baselib.widget.readview.paging;

import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.Book;
import com.zaldeto.baselib.widget.readview.page.FilePageSource;

import java.nio.ByteBuffer;

public interface PageLayoutBuilder extends PageBuilder<FilePageSource, Book, BookSettings> {
    int countLines(int pageStart, ByteBuffer content);

    BookSettings buildPage(int position, ByteBuffer content, Book book, boolean doWrap);
}
