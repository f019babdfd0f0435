package com.zaldeto.baselib.widget.readview.paging;

import android.support.annotation.NonNull;

import com.zaldeto.baselib.widget.readview.model.Chapter2;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

import java.nio.ByteBuffer;

/**
 * provides methods to build page for page computation
 */
public interface PageBuilder<Reader extends PageLayoutState, Chapter extends Chapter2, Page extends ReadPage> {
    /**
     * bind reader
     * @param reader reader to bind
     */
    void bindReader(@NonNull Reader reader);

    /**
     * build a single page of a chapter
     *
     * @param contentStart start position of the page in the content
     * @param content chapter content
     * @param chapter chapter info
     * @param doWrap whether lines are wrapped
     * @return built page
     */
    Page buildPage(int contentStart, ByteBuffer content, Chapter chapter, boolean doWrap);
    /**
     * This sets the charset that the content's bytes are decoded with. ChapterPageComputer passes
     * it straight to its base class.
     */
    void setCharset(String charset);
}
