/*
 * Opens a file on disk as a read-only memory map and pairs it with a new Book that carries the
 * given encoding. The layout members inherited from PaintSetter keep their defaults. open must run
 * before getBook and getFile return anything but null. getBuffer starts as an empty buffer and
 * falls back to one when mapping fails. layoutChapter always returns null, and getStyleFactory
 * builds a new factory on each call.
 */
package com.zaldeto.baselib.widget.readview.page;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.widget.readview.ReadView;
import com.zaldeto.baselib.widget.readview.model.Book;
import com.zaldeto.baselib.widget.readview.model.BookSettings;
import com.zaldeto.baselib.widget.readview.model.IntroBlock;
import com.zaldeto.baselib.widget.readview.model.ReadPage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FilePageSource extends PaintSetter<Book,BookSettings>
        implements BookStyleSetter,BookFileSource,PageLayoutState<Book>{

    /**
     * Starts empty rather than null and is reset to empty when mapping fails.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(0);

    private Book book;

    private File file;

    private String path;

    public FilePageSource(ReadView readView) {
        super(readView);
    }

    @Override
    public IntroBlock layoutChapter(Book data) {
        return null;
    }

    @Override
    public void setStyleFactory(StyleFactory<BookSettings> factory) {

    }

    @Override
    public StyleFactory getStyleFactory() {
        // Each call makes a new factory whose create returns a PageItem holding only the two-slot
        // position array from its constructor.
        return new StyleFactory() {
            @Override
            public PageItem create(ReadPage page) {
                PageItem pageItem = new PageItem();

                return pageItem;
            }
        };
    }

    @Override
    public void open(String path, String encode) {
        this.path = path;
        file = new File(path);
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");

            FileChannel channel = randomAccessFile.getChannel();

            // Maps bytes from 0 up to the file's length at this moment; bytes added to the file
            // later fall outside the buffer.
            buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
        } catch (IOException e) {
            DebugLog.printStackTraceIfDebug(e);
            // On any IOException, including a missing file, the buffer is emptied while file and
            // path keep the new values.
            buffer = ByteBuffer.allocate(0);
        }
        // A new Book is created on every open, even after a failure, so earlier references to the
        // old Book are not updated.
        book = new Book();
        book.encoding = encode;
    }

    @Override
    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public File getFile() {
        return file;
    }
}
