/*
 * Adds to the Book layout state a way to open a file by path and encoding, then read back its
 * bytes, book and file.
 */
package com.zaldeto.baselib.widget.readview.page;

import com.zaldeto.baselib.widget.readview.model.Book;

import java.io.File;
import java.nio.ByteBuffer;

public interface BookFileSource extends PageLayoutState<Book> {

    void open(String path, String encoding);

    ByteBuffer getBuffer();

    Book getBook();

    File getFile();
}
