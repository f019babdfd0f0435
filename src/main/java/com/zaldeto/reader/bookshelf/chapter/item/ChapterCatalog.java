/*
 * Describes one chapter row of a book's catalog as stored in the GenuineCatalog table, adding the
 * book id, book status and charge type to the inherited chapter fields. MAPPER and toContentValues
 * map these to and from database rows. A catalog can be built empty, from a chapter id alone, or
 * by copying a GenuineCatalog and tagging it with book-level data. Purchase state is not stored
 * with the row: purchase() must run to fill purchaseId before isPurchased() can report anything
 * but false.
 */
package com.zaldeto.reader.bookshelf.chapter.item;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaldeto.reader.bookshelf.chapter.ReadModel;
import com.zaldeto.reader.bookshelf.mapping.GenuineCatalog;
import com.zaldeto.reader.common.db.SqlManager;

import rx.functions.Func1;

public class ChapterCatalog extends GenuineCatalog {

    /**
     * Column names for the catalog table; the chapter's own id is stored under CHAPTER_ID.
     */
    public static class ChapterCatalogColumns extends SqlManager.IdColumn {

        public static final String CHAPTER_ID = "chapter_id";

        public static final String BOOK_ID = "book_id";

        public static final String NAME = "name";

        public static final String IS_FREE = "is_free";

        public static final String CHARGE_TYPE = "charge_type";

        public static final String PRICE = "price";

        public static final String SIZE = "size";

        public static final String IS_BUYED = "is_buyed";

        public static final String BOOK_STATUS = "bookStatus";

    }

    public static final String TABLE_NAME = "GenuineCatalog";

    /**
     * Defaults to an empty string, but MAPPER overwrites it with the cursor value, which may be
     * null.
     */
    public String bookId = "";
    public int bookStatus;
    public int chargeType;
    /**
     * Held only in memory: neither MAPPER nor toContentValues touches it, so a freshly mapped
     * catalog reads 0 until purchase() runs.
     */
    public long purchaseId;
    public ChapterCatalog() {
    }

    public ChapterCatalog(String itemId) {
        this.id = itemId;
    }

    /**
     * Copies only id, name, isFree, price, size and isbuyed from the given catalog. genuineCatalog
     * must be non-null, or the first copy throws NullPointerException.
     */
    public ChapterCatalog(String bookId, int bookStatus, int chargeType, GenuineCatalog genuineCatalog) {
        this.bookId = bookId;
        this.bookStatus = bookStatus;
        this.chargeType = chargeType;
        this.id = genuineCatalog.id;
        this.name = genuineCatalog.name;
        this.isFree = genuineCatalog.isFree;
        this.price = genuineCatalog.price;
        this.size = genuineCatalog.size;
        this.isbuyed = genuineCatalog.isbuyed;
    }

    /**
     * Reads the row at the cursor's current position. Both booleans are stored as integers and
     * read back as true for any value above 0, so 1 gives true and 0 gives false. A null cursor
     * gives an empty catalog whose bookId is "".
     */
    public static Func1<Cursor, ChapterCatalog> MAPPER = new Func1<Cursor, ChapterCatalog>() {

        @Override
        public ChapterCatalog call(Cursor from) {
            ChapterCatalog catalog = new ChapterCatalog();
            if (from != null) {
                catalog.id = from.getString(from.getColumnIndexOrThrow(ChapterCatalogColumns.CHAPTER_ID));
                catalog.bookId = from.getString(from.getColumnIndexOrThrow(ChapterCatalogColumns.BOOK_ID));
                catalog.name = from.getString(from.getColumnIndexOrThrow(ChapterCatalogColumns.NAME));
                catalog.isFree = (from.getInt(from.getColumnIndexOrThrow(ChapterCatalogColumns.IS_FREE)) > 0);
                catalog.chargeType = from.getInt(from.getColumnIndexOrThrow(ChapterCatalogColumns.CHARGE_TYPE));
                catalog.price = from.getInt(from.getColumnIndexOrThrow(ChapterCatalogColumns.PRICE));
                catalog.size = from.getInt(from.getColumnIndexOrThrow(ChapterCatalogColumns.SIZE));
                catalog.isbuyed = (from.getInt(from.getColumnIndexOrThrow(ChapterCatalogColumns.IS_BUYED)) > 0);
                catalog.bookStatus = from.getInt(from.getColumnIndexOrThrow(ChapterCatalogColumns.BOOK_STATUS));
            }

            return catalog;
        }
    };

    /**
     * The booleans go in through ContentValues' Boolean overload, which SQLite keeps as 1 or 0,
     * matching the greater-than-zero test in MAPPER. A null argument yields empty values.
     */
    public static ContentValues toContentValues(ChapterCatalog chapterCatalog) {
        ContentValues values = new ContentValues();
        if (chapterCatalog != null) {
            values.put(ChapterCatalogColumns.CHAPTER_ID, chapterCatalog.id);
            values.put(ChapterCatalogColumns.BOOK_ID, chapterCatalog.bookId);
            values.put(ChapterCatalogColumns.NAME, chapterCatalog.name);
            values.put(ChapterCatalogColumns.IS_FREE, chapterCatalog.isFree);
            values.put(ChapterCatalogColumns.CHARGE_TYPE, chapterCatalog.chargeType);
            values.put(ChapterCatalogColumns.PRICE, chapterCatalog.price);
            values.put(ChapterCatalogColumns.SIZE, chapterCatalog.size);
            values.put(ChapterCatalogColumns.IS_BUYED, chapterCatalog.isbuyed);
            values.put(ChapterCatalogColumns.BOOK_STATUS, chapterCatalog.bookStatus);
        }

        return values;
    }

    // looks up the purchase state of this chapter; a positive value means purchased
    public void purchase(){
        purchaseId = ReadModel.getInstance().getChapterExpiry(bookId,id,isFree);
    }

    /**
     * True only for a positive purchaseId; 0, the value before purchase() runs, gives false, as
     * does any negative result.
     */
    public boolean isPurchased(){
        return purchaseId>0;
    }
}
